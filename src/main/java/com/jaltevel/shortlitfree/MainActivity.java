/*
 * Builds the main screen as a list of works read from a bundled raw text resource. First comes a
 * banner that opens a store listing, then the works grouped under grade headers for stages 9, 10
 * and 11. onCreate parses exactly WORK_NUM lines into a Works array and then walks that array once
 * per stage, so each group keeps file order. Tapping a work starts WebViewActivity with the work's
 * wid, and the options menu opens SettingsActivity.
 */
package com.jaltevel.shortlitfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.view.menu.ActionMenuView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

	private Works mWorks;
	/**
	 * Number of lines read from the raw resource and the size of the Works array; getWork also
	 * scans exactly this many entries.
	 */
	private static final int WORK_NUM = 32;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		final LinearLayout ll = findViewById(R.id.works);
		// Clears any children declared in the layout so only the views built here remain.
		ll.removeAllViews();

		LinearLayout wlay = new LinearLayout(this);
		wlay.setOrientation(LinearLayout.VERTICAL);
		wlay.setPadding(15, 15, 15, 25);
		
		TextView tv = new TextView(this);
		tv.setText("Скачать полную версию");
		tv.setTextSize(18);
		wlay.addView(tv);				
		
		TextView atv = new TextView(this);
		atv.setText("Получите доступ к более 1500 произведений в кратком виде и без рекламы");
		atv.setTextSize(14);
		atv.setTextColor(getResources().getColor(R.color.sub_author_color));
		wlay.addView(atv);
				
		
		// Tapping the banner sends an ACTION_VIEW intent on a market URI, so the store app opens
		// rather than an activity of this app.
		wlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.jaltevel.shortlitplus"));
				startActivity(intent);
			}
		});
		
		ll.addView(wlay);
		
		
		InputStream in = getResources().openRawResource(R.raw.db_lite);
		mWorks = new Works(WORK_NUM);
		// Each line: author|name|wid|stage
		for (int i = 0; i < WORK_NUM; i++){
			try {
				// split takes a regex, so the pipe must be escaped; unescaped it matches the empty
				// string and would split between every character.
				String[] vars = readLine(in).split("\\|");
				// The file stores wid before stage, while writeWork takes stage before wid, hence
				// indices 3 then 2; e.g. "A|B|7|10" stores a work with wid 7 at stage 10.
				mWorks.writeWork(vars[0], vars[1], Integer.parseInt(vars[3]), Integer.parseInt(vars[2]), i);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		addGroupNameWidget(ll, "9 класс", this);
		// Each stage pass scans every entry, so works are grouped by stage but keep file order
		// within a group; a stage other than 9, 10 or 11 is never shown.
		for (int i = 0; i < WORK_NUM; i++){
			Work mWork = mWorks.getWorkByIndex(i);
			if (mWork.stage == 9) addWorkWidget(ll, mWork, this);
		}
		
		addGroupNameWidget(ll, "10 класс", this);
		for (int i = 0; i < WORK_NUM; i++){
			Work mWork = mWorks.getWorkByIndex(i);
			if (mWork.stage == 10) addWorkWidget(ll, mWork, this);
		}
		
		addGroupNameWidget(ll, "11 класс", this);
		for (int i = 0; i < WORK_NUM; i++){
			Work mWork = mWorks.getWorkByIndex(i);
			if (mWork.stage == 11) addWorkWidget(ll, mWork, this);
		}
		
	}

	public static class Works{
		
		/**
		 * Filled by index through writeWork; slots never written stay null.
		 */
		Work[] work_array;
	    
		public Works(int work_number){
			work_array = new Work[work_number];
		}
		
		public void writeWork(String author, String name, int stage, int wid, int index){
			work_array[index] = new Work(author, name, stage, wid);
		}
		
		/**
		 * Linear scan that logs every wid it visits and keeps the last entry whose wid matches;
		 * with no match it returns the first entry, so a miss looks like a hit on index 0.
		 */
		public Work getWork(int wid){
			Work w = work_array[0];
			for (int i = 0; i < WORK_NUM; i++){
				Log.v("sdf", String.valueOf(work_array[i].wid));
				if (work_array[i].wid == wid){
					w = work_array[i];
				}
			}
			return w;
		}
		
		public Work getWorkByIndex(int index){
			return work_array[index];
		}
	}
	
	public static class Work{
		public String author;
		public String name;
		public int stage;
		public int wid;
		
		public Work(String author, String name, int stage, int wid){
			this.author = author;
			this.name = name;
			this.stage = stage;
			this.wid = wid;
		}
	}
	
	/**
	 * Reads byte by byte up to a newline or end of stream, consuming but dropping the newline.
	 * Decoding as UTF-8 only after the whole line is buffered keeps multibyte characters intact.
	 */
	public static String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int next = stream.read();
        while (next > -1 && next != '\n') {
            buffer.write(next);
            next = stream.read();
        }
        return new String(buffer.toByteArray(), "UTF-8");
    }
	
	public static void addWorkWidget(LinearLayout ll, Work work, Context context){
		View line = new View(context);
		// Full-width separator, three pixels high with a five-pixel top margin, drawn above each
		// work row.
		ActionMenuView.LayoutParams viewLp = new ActionMenuView.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT, 3 );
		viewLp.setMargins(0, 5, 0, 0);
		line.setLayoutParams(viewLp);
		line.setBackgroundResource(R.color.line_color);
		ll.addView(line);
		
		LinearLayout wlay = new LinearLayout(context);
		wlay.setOrientation(LinearLayout.VERTICAL);
		wlay.setPadding(15, 15, 15, 25);
		
		TextView tv = new TextView(context);
		tv.setText(work.name);
		tv.setTextSize(18);
		wlay.addView(tv);				
		
		TextView atv = new TextView(context);
		atv.setText(work.author);
		atv.setTextSize(14);
		atv.setTextColor(context.getResources().getColor(R.color.sub_author_color));
		wlay.addView(atv);
		
		// Copied into a final local so the anonymous listener can capture it.
		final int wid = work.wid;
		
		wlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openWid(wid, context);
			}
		});
		
		ll.addView(wlay);
	}
	
	public static void openWid(int wid, Context context){

		Intent openWebView = new Intent(context, WebViewActivity.class);
		// The wid travels as a string extra under "res"; WebViewActivity prefixes it with "r" to
		// find the raw text resource.
		openWebView.putExtra("res", String.valueOf(wid));	
		context.startActivity(openWebView);
	}

	public static void addGroupNameWidget(LinearLayout ll, String name, Context context){
		TextView tv = new TextView(context);
		// Headers are upper-cased and bold to set them apart from work titles, which use the same
		// 18sp size.
		tv.setText(name.toUpperCase());
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(18);
		tv.setPadding(0,10,0,5);
		ll.addView(tv);
	}
	
	public static void openSettings(Context context){

		Intent openSettings = new Intent(context, SettingsActivity.class);
		context.startActivity(openSettings);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item with id 1; attaching an intent lets the framework start
		// SettingsActivity on selection without an onOptionsItemSelected handler.
		MenuItem mi = menu.add(0,1,0,"Настройки");
	    mi.setIntent(new Intent(this,SettingsActivity.class));
	    return super.onCreateOptionsMenu(menu);
	}

	public void Toast(String text){
		Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
	}
	
	
}
