package lecho.hellocharts;

/**
 * Stand-in for the chart library fork's axis scale controller (not served): the chart scales axis
 * values through the delegate set here.
 */
public class AxisScaleController {
  public static final AxisScaleController instance = new AxisScaleController();

  public interface ScaleDelegate {
    double scale(double value);
  }

  private ScaleDelegate scaleDelegate;

  public void setScaleDelegate(ScaleDelegate scaleDelegate) {
    this.scaleDelegate = scaleDelegate;
  }

  public double scale(double value) {
    return scaleDelegate == null ? value : scaleDelegate.scale(value);
  }
}
