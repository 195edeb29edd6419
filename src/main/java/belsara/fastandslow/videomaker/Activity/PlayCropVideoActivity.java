/*
 * Shows the activity_play_crop_video layout and does nothing else; it reads no extras and sets up
 * no views.
 */
package belsara.fastandslow.videomaker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belsara.fastandslow.videomaker.R;

public class PlayCropVideoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_crop_video);
	}

}
