/*
 * One pending flag is shared by all observers. setValue raises it, and the first wrapped observer
 * to run clears it with compareAndSet and is the only one called. A delivered value is not
 * replayed later, and with several observers each value reaches just one.
 */
package origo.weathi.client.xcpro.billing;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that hands each value set on it to its observers once: an observer that
 * starts observing later does not receive a value that was already delivered.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T t) {
        // The flag is raised before super.setValue dispatches, so the wrappers find it set during
        // that dispatch.
        pending.set(true);
        super.setValue(t);
    }
}
