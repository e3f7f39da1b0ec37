package androidx.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.internal.SafeIterableMap;

import java.util.Map;

/**
 * LiveData subclass which may observe other LiveData objects and react on
 * OnChanged events from them.
 * <p>
 * This class correctly propagates its active/inactive states down to source
 * LiveData objects.
 * <p>
 * Consider the following scenario: we have 2 instances of LiveData,
 * let's name them {@code liveData1} and {@code liveData2}, we will merge them
 * into {@code liveDataMerger}:
 *
 * <pre>
 * LiveData liveData1 = ...;
 * LiveData liveData2 = ...;
 *
 * MediatorLiveData liveDataMerger = new MediatorLiveData<>();
 * liveDataMerger.addSource(liveData1, value -> liveDataMerger.setValue(value));
 * liveDataMerger.addSource(liveData2, value -> liveDataMerger.setValue(value));
 * </pre>
 * In this scenario, {@code liveDataMerger} will get onActive() call when it has
 * more than 0 observers and it will get onInactive() call when it has 0
 * observers.
 * <p>
 * As long as {@code liveDataMerger} has active observers, it will subscribe to
 * all sources.
 * <p>
 * {@code MediatorLiveData} has the same behavior and honors same limitations as
 * {@link MutableLiveData}.
 *
 * @param <T> The type of data held by this instance
 */
public class MediatorLiveData<T> extends MutableLiveData<T> {
    /**
     * SafeIterableMap lets the loops below keep iterating if sources change during a callback.
     */
    private SafeIterableMap<LiveData<?>, Source<?>> sources = new SafeIterableMap<>();

    @Override
    protected void onActive() {
        for (Map.Entry<LiveData<?>, Source<?>> source : sources) {
            source.getValue().subscribe();
        }
    }

    @Override
    protected void onInactive() {
        for (Map.Entry<LiveData<?>, Source<?>> source : sources) {
            source.getValue().unsubscribe();
        }
    }

    /**
     * Starts to listen to the given {@code source} LiveData, {@code onChanged} observer will be
     * called when {@code source} value was changed.
     * <p>
     * {@code onChanged} callback will be called only when this {@code MediatorLiveData} is active.
     * <p> If the given LiveData is already added as a source but with a different Observer,
     * {@link IllegalArgumentException} will be thrown.
     *
     * @param source    the {@code LiveData} to listen to
     * @param onChanged The observer that will receive the events
     * @param <S>       The type of data hold by {@code source} LiveData
     */
    public <S> void addSource(@NonNull LiveData<S> source, @NonNull Observer<? super S> onChanged) {
        // Checked before putIfAbsent, so a null source never becomes a map key.
        if (source == null) {
            throw new NullPointerException("source cannot be null");
        }
        Source<S> e = new Source<>(source, onChanged);
        Source<?> existing = sources.putIfAbsent(source, e);
        // Observers are compared by reference, so passing a fresh lambda for an already added
        // source throws. The first registration stays in place.
        if (existing != null && existing.observer != onChanged) {
            throw new IllegalArgumentException(
                    "This source was already added with the different observer");
        }
        if (existing != null) {
            return;
        }
        // While inactive, subscribing is left to onActive.
        if (hasActiveObservers()) {
            e.subscribe();
        }
    }

    private static class Source<V> implements Observer<V> {
        final LiveData<V> liveData;
        final Observer<? super V> observer;
        /**
         * The last source version passed to observer. Resubscribing re-delivers the current value,
         * and this check drops it if that version was already handled.
         */
        int version = -1;

        Source(LiveData<V> liveData, final Observer<? super V> observer) {
            this.liveData = liveData;
            this.observer = observer;
        }

        void subscribe() {
            // observeForever ignores lifecycles, so this Source stays attached until unsubscribe;
            // onActive and onInactive pair these calls.
            liveData.observeForever(this);
        }

        void unsubscribe() {
            liveData.removeObserver(this);
        }

        @Override
        public void onChanged(@Nullable V v) {
            if (version != liveData.getVersion()) {
                version = liveData.getVersion();
                observer.onChanged(v);
            }
        }
    }
}
