package app.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.b0_2;
import io.reactivex.g0_2;
import io.reactivex.h0_2;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared transformers that subscribe on a worker scheduler and observe on the main thread.
 */
public class SchedulerTransformers {

    /**
     * Each transformer is built once and shared; every accessor returns the same instance whatever
     * T is.
     */
    private static final h0_2 ioToMain = upstream -> applyIoToMain(upstream);

    private static final h0_2 mainOnly = upstream -> observeOnMain(upstream);

    private static final h0_2 computationToMain = upstream -> applyComputationToMain(upstream);

    private static final h0_2 newThreadToMain = upstream -> applyNewThreadToMain(upstream);

    private static final h0_2 singleToMain = upstream -> applySingleToMain(upstream);

    //----------- Static Transformers -----------

    public static <T> h0_2<T, T> ioToMainTransformer() {
        return ioToMain;
    }

    public static <T> h0_2<T, T> computationToMainTransformer() {
        return computationToMain;
    }

    public static <T> h0_2<T, T> newThreadToMainTransformer() {
        return newThreadToMain;
    }

    public static <T> h0_2<T, T> singleToMainTransformer() {
        return singleToMain;
    }

    /**
     * subscribeOn sets where the upstream work starts. observeOn comes last so that downstream
     * items arrive on the main thread.
     */
    private static g0_2 applyIoToMain(b0_2 upstream) {
        return upstream.subscribeOn(Schedulers.a())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static g0_2 applyComputationToMain(b0_2 upstream) {
        return upstream.subscribeOn(Schedulers.d())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static g0_2 applyNewThreadToMain(b0_2 upstream) {
        return upstream.subscribeOn(Schedulers.e())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static g0_2 applySingleToMain(b0_2 upstream) {
        return upstream.subscribeOn(Schedulers.i())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The subscription scheduler is left as the caller's; only delivery moves to the main thread.
     */
    private static g0_2 observeOnMain(b0_2 upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the shared instance that only switches delivery to the main thread.
     */
    public static <T> h0_2<T, T> mainTransformer() {
        return mainOnly;
    }
}
