package org.syrora.neuroslice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Random;

/**
 * A quiz on a TestableExhibit. The asked item is shown on one control and the user answers with
 * testControl; with two controls, control 0 (the image) is answered for an item named on
 * control 1 (the spinner), and the other way round.
 */
public class CudosTest
{
	TestableExhibit exhibit;
	int testControl = 0;
	int askedItem = -1;
	int right = 0;
	int wrong = 0;
	Random random = new Random();
	
	public CudosTest(TestableExhibit exhibit)
	{
		this.exhibit = exhibit;
		// The caller sets testControl after this returns, so the first question is posed later.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				ask();
			}
		});
	}
	
	void ask()
	{
		askedItem = random.nextInt(exhibit.getTestItemCount());
		exhibit.clearTestControl(testControl);
		exhibit.selectTestItem((testControl + 1) % exhibit.getTestControlCount(), askedItem, 0);
	}
	
	/**
	 * Answers from any control but testControl are ignored. A right answer moves on to the next
	 * question; a wrong one leaves the same question.
	 */
	public void judge(int controlNum, int value)
	{
		if (controlNum != testControl)
			return;
		if (value == askedItem)
		{
			right++;
			play(R.raw.correctsound);
			ask();
		}
		else
		{
			wrong++;
			play(R.raw.incorrectsound);
		}
	}
	
	public void endTest()
	{
		for (int i = 0; i < exhibit.getTestControlCount(); i++)
			exhibit.clearTestControl(i);
		Toast.makeText(exhibit.getContext(), exhibit.getTestName() + ": " + right + " right, "
				+ wrong + " wrong", Toast.LENGTH_LONG).show();
	}
	
	void play(int soundId)
	{
		// create returns null where the device cannot play the file.
		MediaPlayer player = MediaPlayer.create(exhibit.getContext(), soundId);
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});
		player.start();
	}
}
