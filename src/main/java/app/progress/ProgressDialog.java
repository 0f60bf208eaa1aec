/*
 * Shows a progress bar, a message and a percent label taken from an inflated layout. postProgress
 * does not touch the views itself. It sends the value through a Handler created with the dialog,
 * and handleMessage then updates the bar and label on that Handler's thread.
 */
package app.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.R;

public class ProgressDialog extends Dialog {
	public ProgressBar progressBar = null;
	public TextView messageText = null;
	public TextView percentText = null;
	// Define the Handler that receives messages from the thread and update the progress
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The percent value travels in the message's what field; for example, postProgress(42)
			// sets the bar to 42 and shows "42 %".
			int total = msg.what;
			progressBar.setProgress(total);
			percentText.setText(total + " %");
		}
	};
	public ProgressDialog(Context context) {
		super(context, R.style.progress_dialog);
		
		setContentView(R.layout.progress_dialog);
		progressBar = findViewById(R.id.progress_bar);
		messageText = findViewById(R.id.progress_message);
		percentText = findViewById(R.id.progress_percent);
		
		percentText.setText("0 %");
	}
	public void postProgress(int total) {
		Message msg = handler.obtainMessage();
		msg.what = total;
		handler.sendMessage(msg);
	}
	/**
	 * Sets the message text.
	 */
	public void setMessage(String text) {
		messageText.setText(text);
	}
}
