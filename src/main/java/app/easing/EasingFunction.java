/*
 * Declares three easing curves that map elapsed time within a duration to an interpolated value.
 */
package app.easing;

public interface EasingFunction {

    double easeIn(double time, double start, double end, double duration);

    double easeOut(double time, double start, double end, double duration);

    double easeInOut(double time, double start, double end, double duration);
}
