/*
 * Wraps an Android Dialog that shows one line of text from the base_pd layout, centred on screen.
 * The constructor builds the dialog and looks up its label. setMessage both updates the text and
 * shows the dialog, while setMessageTxt only changes the text; show, isShowing and dismiss pass
 * straight through to the dialog.
 */
package net.ralvebex.data;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;

public class BaseDialogView {
	
	private Dialog dialog = null;
	private Context context = null;
	private TextView base_pd_con;
	
	public BaseDialogView(Context _context) {
		context = _context;
		
		dialog = new Dialog(context, R.style.dialog_light);
		
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.base_pd, null);
        base_pd_con = (TextView) view.findViewById(R.id.base_pd_con);
        
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
	}
	
	public void show() {
		dialog.show();
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	/**
	 * A null or empty message falls back to a fixed default text, so this call never leaves the
	 * label blank.
	 */
	public void setMessage(String con) {
		if(con != null && !con.equals("")) {
			base_pd_con.setText(con);
		} else {	
			base_pd_con.setText("加载中");	
		}
		
		if(dialog != null) {
			dialog.show();
		}
	}
	
	public void setMessageTxt(String txt) {
		base_pd_con.setText(txt);		
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
