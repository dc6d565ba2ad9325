/*
 * Supplies ready-made RxJava transformers that pick which scheduler runs upstream subscription
 * work and move delivery to the Android main thread. Five raw-typed transformer constants are
 * built once at class load, each a lambda delegating to one private helper. The public generic
 * getters hand out these shared instances for any element type. Callers apply them with compose.
 */
package app.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared transformers that subscribe on a worker scheduler and observe on the main thread.
 */
public class SchedulerTransformers {

    /**
     * The raw type lets one instance serve every element type; the generic getters return it
     * through an unchecked conversion, which holds because the helpers only change threading and
     * never touch element values.
     */
    private static final ObservableTransformer ioToMain = upstream -> applyIoToMain(upstream);

    private static final ObservableTransformer mainOnly = upstream -> observeOnMain(upstream);

    private static final ObservableTransformer computationToMain = upstream -> applyComputationToMain(upstream);

    private static final ObservableTransformer newThreadToMain = upstream -> applyNewThreadToMain(upstream);

    private static final ObservableTransformer singleToMain = upstream -> applySingleToMain(upstream);

    //----------- Static Transformers -----------

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return ioToMain;
    }

    /**
     * Returns the same instance as ioToMainTransformer, so both names behave identically.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMain;
    }

    public static <T> ObservableTransformer<T, T> computationToMainTransformer() {
        return computationToMain;
    }

    public static <T> ObservableTransformer<T, T> newThreadToMainTransformer() {
        return newThreadToMain;
    }

    public static <T> ObservableTransformer<T, T> singleToMainTransformer() {
        return singleToMain;
    }

    private static ObservableSource applyIoToMain(Observable upstream) {
        // subscribeOn sets the thread on which the upstream subscription and its work run;
        // observeOn then hands each emission, error and completion to the Android main thread for
        // downstream observers.
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource applyComputationToMain(Observable upstream) {
        return upstream.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource applyNewThreadToMain(Observable upstream) {
        return upstream.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource applySingleToMain(Observable upstream) {
        // Schedulers.single() is backed by one shared worker thread, so upstreams using this
        // transformer run their subscription work one after another rather than in parallel.
        return upstream.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Leaves the subscription thread unchanged, so upstream work runs wherever subscribe is
     * called; only delivery moves to the main thread.
     */
    private static ObservableSource observeOnMain(Observable upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> mainTransformer() {
        return mainOnly;
    }
}
