/**
 * The nodes of the axes.
 */
public class GridLayer extends Figure {

    Model axes;

    public GridLayer(Model axes) {
	this.axes = axes;
	}
}
