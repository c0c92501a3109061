package fr.lanmevo.rmoi;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public final class LiveDataUtils {

    private LiveDataUtils() {
    }

    /**
     * Passes on only the non-null values of source that differ (equals) from the last one passed
     * on.
     */
    public static <T> LiveData<T> distinctNotNullUntilChanged(LiveData<T> source) {
        MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<T>() {
            private T last;

            @Override
            public void onChanged(T value) {
                if (value != null && !value.equals(last)) {
                    last = value;
                    result.setValue(value);
                }
            }
        });
        return result;
    }
}
