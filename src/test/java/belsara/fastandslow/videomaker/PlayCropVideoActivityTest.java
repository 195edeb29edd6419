/*
 * Smoke test: PlayCropVideoActivity, created, started and resumed without extras, must have put a
 * view into its content frame.
 */
package belsara.fastandslow.videomaker;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import belsara.fastandslow.videomaker.Activity.PlayCropVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayCropVideoActivityTest {
    @Test
    public void showsItsLayout() {
        PlayCropVideoActivity activity = Robolectric.buildActivity(PlayCropVideoActivity.class).setup().get();
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }
}
