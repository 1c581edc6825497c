/*
 * Hosts an AbstractSwitchFragment in LogCollectActivity and toggles it with hide and show
 * transactions. It checks two things: switch listeners registered on the fragment hear each change
 * of state, and a SwitchMutableLiveData tied to the fragment holds values back while it is hidden,
 * then delivers only the latest one when it is shown.
 */
package com.solravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solravo.livedata.SwitchMutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.liuyanbing.surveyor.AppTestSupport;
import cn.liuyanbing.surveyor.LogCollectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchFragmentTest {
    /**
     * A concrete subclass with nothing added, so the abstract fragment can be created; it is
     * public and static so the fragment manager can instantiate it.
     */
    public static class ShownFragment extends AbstractSwitchFragment {
    }

    private final LogCollectActivity host = Robolectric.buildActivity(LogCollectActivity.class).setup().get();
    private final ShownFragment fragment = new ShownFragment();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetLibraryState();
    }

    private void hide(boolean hidden) {
        if (hidden) {
            // commitNow applies the change at once, so the assertions that follow see its effects.
            host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        } else {
            host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        }
    }

    @Test
    public void listenersHearEachChangeOnceAndLiveDataHoldsBackWhileHidden() {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<Boolean> heard = new ArrayList<>();
        SwitchMutableLiveData.ISwitchListener listener = heard::add;
        fragment.register(listener);
        // Registering the same listener twice still gives one entry per change: four toggles, four
        // entries.
        fragment.register(listener);
        List<Integer> delivered = new ArrayList<>();
        SwitchMutableLiveData<Integer> live = new SwitchMutableLiveData<>(fragment);
        // observeForever has no lifecycle owner, so only the fragment's hidden state holds
        // delivery back.
        live.observeForever(delivered::add);

        live.setValue(1);
        hide(true);
        live.setValue(2);
        live.setValue(3);
        assertEquals(Arrays.asList(1), delivered);
        hide(false);
        // 2 was replaced by 3 while hidden, so only 3 arrives on show.
        assertEquals(Arrays.asList(1, 3), delivered);
        hide(true);
        hide(false);
        // Hiding and showing with no new value delivers nothing again.
        assertEquals(Arrays.asList(1, 3), delivered);
        // The listener gets false on hide and true on show: hide, show, hide, show.
        assertEquals(Arrays.asList(false, true, false, true), heard);
        assertTrue(live.getValue() == 3);
    }
}
