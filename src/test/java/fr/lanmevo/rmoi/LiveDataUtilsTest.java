/*
 * Checks distinctNotNullUntilChanged by pushing values through a MutableLiveData and recording
 * what an always-active observer receives.
 */
package fr.lanmevo.rmoi;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataUtilsTest {

    @Test
    public void passesOnlyNonNullValuesThatChanged() {
        MutableLiveData<String> source = new MutableLiveData<>();
        List<String> seen = new ArrayList<>();
        LiveDataUtils.distinctNotNullUntilChanged(source).observeForever(seen::add);

        // Both nulls and the repeated "a" drop, and new String("a") drops too, which proves the
        // check uses equals; "b" and the final "a" pass as changes.
        for (String value : new String[]{"a", null, "a", new String("a"), "b", null, "a"}) {
            source.setValue(value);
        }

        assertEquals(Arrays.asList("a", "b", "a"), seen);
    }
}
