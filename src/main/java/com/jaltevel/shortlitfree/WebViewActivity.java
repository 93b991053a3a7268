/*
 * Shows one work's text as HTML in a WebView. The "res" extra picks the raw resource, and stored
 * preferences decide the injected CSS and the zoom controls. The title shows a loading text until
 * the page finishes, then takes the page's own title.
 */
package com.jaltevel.shortlitfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.webview_activity);

	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    WebView wb = findViewById(R.id.webView);	    
	    
	    String name = getIntent().getStringExtra("res");
	        
	    String style = "body { padding-top: 1em; margin-top: 0px; font-family: serif; } ";

	    // Night mode sets its colours with !important so they win over styles inside the work's
	    // own markup, and it gives images a white backing.
	    if(sp.getBoolean("night_mode", false)) {
      		style += "body {background: black !important; color: white !important } img {background: white;} .term {color: white !important} ";
	    }
	    // font_size is used as a percentage string, e.g. "120" yields font-size: 120%.
	    style += "body { font-size: "+sp.getString("font_size", "100")+"%} ";
	    style = "<style>"+style+"</style>";
	    
	    if(sp.getBoolean("is_magn", false))
	    	wb.getSettings().setBuiltInZoomControls(true);
	    
	    // The resource name is "r" plus the extra, e.g. "r42" for wid 42, looked up at runtime.
	    String text = readRawTextFile(getBaseContext(), getResources().getIdentifier("r" + name, "raw", "com.jaltevel.shortlitfree"));
	    text = "<html><body>"+style+text+"</body></html>";
	    
	    // The asset base URL lets relative paths in the text, such as images, resolve against the
	    // app's assets.
	    wb.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
	    
	    setTitle("Загрузка...");
        
        // Once loading ends, the activity title becomes the page's title element.
        wb.setWebViewClient(new WebViewClient()
        {public void onPageFinished(WebView view, String url){setTitle(wb.getTitle());}});
   
    }
	
    public static String readRawTextFile(Context ctx, int resId)
    {
         InputStream inputStream = ctx.getResources().openRawResource(resId);

         // Decodes with the platform default charset; each line gets its newline back because
         // readLine strips it.
         InputStreamReader inputreader = new InputStreamReader(inputStream);
         BufferedReader buffreader = new BufferedReader(inputreader);
         String line;
         StringBuilder text = new StringBuilder();

         try {
                 while (( line = buffreader.readLine()) != null) {
                 text.append(line);
                 text.append('\n');
                 }
         } catch (IOException e) {
                 // keep whatever was read before the error
         }
         try { buffreader.close(); } catch (IOException e) { }
         return text.toString();
    }
	   
}
