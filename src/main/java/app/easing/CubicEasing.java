/*
 * Computes cubic easing curves: start plus end scaled by the cube of elapsed time over duration,
 * so the result reaches start + end when time equals duration, making end the total change.
 */
package app.easing;

public class CubicEasing implements EasingFunction {

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        // Example: time 0.5, start 0, end 10, duration 1 gives 10 * 0.125 = 1.25.
        time /= duration;
        return end * time * time * time + start;
    }

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        time = time / duration - 1;
        return end * (time * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        time /= (duration / 2);
        if (time < 1) {
            return end / 2 * time * time * time + start;
        } else {
            // Example: time 0.75 of 1 gives 1.5 here, so -0.5 cubed plus 2 yields 0.9375 of end.
            time -= 2;
            return end / 2 * (time * time * time + 2) + start;
        }
    }
}
