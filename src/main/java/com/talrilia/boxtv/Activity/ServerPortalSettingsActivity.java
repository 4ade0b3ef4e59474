/*
 * Runs the app's startup gate and hosts a screen for managing saved IPTV server URLs. Startup is a
 * chain of network callbacks: MAC validation, then the storage permission, then a version check
 * with an optional APK download, and finally InitiateApp, which builds the server list UI. Each
 * step starts only from the callback of the step before it. Servers are kept in SharedPreferences
 * as one JSON array string of {server_name, server_url, server_default} objects. Entries can be
 * added by hand, by the remote's red key or by scanning CSV files, and checking the default
 * server's URL moves on to a web view activity.
 */
package com.talrilia.boxtv.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrilia.boxtv.Activity.Adapter.ServerListAdapter;
import com.talrilia.boxtv.Activity.NetworkOperation.IJSONParseListener;
import com.talrilia.boxtv.Activity.NetworkOperation.JSONRequestResponse;
import com.talrilia.boxtv.Activity.NetworkOperation.MyVolley;
import com.talrilia.boxtv.R;
import com.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerPortalSettingsActivity  extends Activity implements IJSONParseListener {

	 EditText etserverportalurl,etserverportalservername;
	 FrameLayout btnserverportalsubmit,btnserverportaldelete,btnserverportalreloadportal,flinputdns;
	 RecyclerView recycleview_server_list;
	 /**
	  * The same list instance is handed to ServerListAdapter in InitViews, and GetServerList
	  * refills it in place so the adapter sees every change.
	  */
	 ArrayList<JSONObject> server_list_arr;
	 ServerListAdapter adapter_server_list;
	 TextView tvserverportalnoservertext,tvserverportalsettingsmacaddress;
	 /**
	  * server_portal holds "server_list", where an empty string means no servers;
	  * default_server_url holds "url", the last default server URL sent for checking.
	  */
	 SharedPreferences server_portal,default_server_url;
	 /**
	  * When true, InitiateApp skips the automatic check of the default server once, then clears
	  * the flag so any later call checks again.
	  */
	 public static Boolean isFromWebView=false;
	 LinearLayout layout_servername,layout_serverurl;
	   /**
	    * These codes travel with each JSONRequestResponse request and come back in the listener
	    * callbacks. The permission request also uses 101, but it arrives through
	    * onRequestPermissionsResult, so it never meets REGISTER_URL.
	    */
	   final int REGISTER_URL=101,GET_UPDATE=1201,VALIDATE_MAC_ADDRESS=1303;
	 @Override
	    protected void onCreate(@Nullable Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		     server_portal=getSharedPreferences("server_portal", MODE_PRIVATE);
		     default_server_url=getSharedPreferences("default_server_url", MODE_PRIVATE);

		     // Without a network the activity closes before any content view is set.
		     if(NetworkUtility.isNetworkConnected(this)){
			     ValidateMACAddtress();
		     }else{
			     Toast.makeText(this,"No internet connection Available!",Toast.LENGTH_LONG).show();
		    	 finish();
		     }

	 }
	 void InitiateApp(){
		 if(!isFromWebView){
			 // An empty store skips the auto-check, since new JSONArray("") would throw.
			 if(!server_portal.getString("server_list","").equalsIgnoreCase("")) {
				 try {
					 JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));
					 for (int i=0;i<server_list.length();i++){
						 // Every entry flagged default triggers a check. InsertServerDetails
						 // clears other flags whenever it adds a default entry, so normally only
						 // one matches.
						 if (server_list.getJSONObject(i).getBoolean("server_default")){
							 SharedPreferences.Editor rem = default_server_url.edit();
							 rem.putString("url",server_list.getJSONObject(i).getString("server_url"));
							 rem.commit();
							 // The REGISTER_URL response leaves this screen for WebViewActivity on
							 // success or WebViewActivityEXO on error, while the list UI below is
							 // built in the meantime.
							 RecordAndCheckURL(server_list.getJSONObject(i).getString("server_url"));
						 }
					 }


				 }catch (Exception e){
					 e.printStackTrace();
				 }
			 }
			 isFromWebView=false;
		 }
	 	// The layout is set only here, so until InitiateApp runs, every view field stays null.
	 	setContentView(R.layout.server_portal);
		 InitViews();
		 GetServerList();
		 isFromWebView=false;

		 etserverportalurl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
			 setfocuschangeportal(layout_serverurl,hasFocus);
			 }
		 });
		 etserverportalservername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 setfocuschangeportal(layout_servername,hasFocus);
			 }
		 });

	 }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode== 101)
		{
			try {
				// If the permission request is interrupted, grantResults is empty and indexing it
				// throws. The catch then goes on to InitiateApp without the update check.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The update check runs only with the permission granted, because DownloadAPK
					// writes to external storage.
					Get_update();
				} else {
					//Permission not granted. Use your app without this permission.
					InitiateApp();
				}
			}
			catch (Exception e){
				e.printStackTrace();
				InitiateApp();
			}

		}
	}


	void InitViews(){
		server_list_arr=new ArrayList<>();
		 btnserverportalsubmit=findViewById(R.id.btnserverportalsubmit);
		 btnserverportaldelete=findViewById(R.id.btnserverportaldelete);
		 btnserverportalreloadportal=findViewById(R.id.btnserverportalreloadportal);
		layout_servername=findViewById(R.id.layout_servername);
		layout_serverurl=findViewById(R.id.layout_serverurl);
		 etserverportalurl=findViewById(R.id.etserverportalurl);
		 etserverportalservername=findViewById(R.id.etserverportalservername);
		 tvserverportalnoservertext=findViewById(R.id.tvserverportalnoservertext);
		 flinputdns=findViewById(R.id.flinputdns);
		flinputdns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scans the whole external storage tree for CSV files and imports each one in
				// turn.
				File root = new File(Environment.getExternalStorageDirectory()+"/");
				List<File> csv_file_list= GetCSVFilesList(root);
				// Resetting the counter makes the first new URL of this import "Server 1" and the
				// default.
				counter=1;
				for(int i=0;i<csv_file_list.size();i++){
					ReadCSVFile(csv_file_list.get(i));
				}
			}
		});


		tvserverportalsettingsmacaddress=findViewById(R.id.tvserverportalsettingsmacaddress);
		// Only the first address returned by getMacAddresses is shown, the same one sent for
		// validation.
		tvserverportalsettingsmacaddress.setText("MAC Address: "+NetworkUtility.getMacAddresses(this)[0]);
		recycleview_server_list=findViewById(R.id.recycleview_server_list);
		LinearLayoutManager layoutManager_server_list = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recycleview_server_list.setLayoutManager(layoutManager_server_list);
		adapter_server_list = new ServerListAdapter(server_list_arr,this);
		recycleview_server_list.setAdapter(adapter_server_list);
		btnserverportalsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(etserverportalservername.getText().toString().trim().equalsIgnoreCase("")){
					Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Server Name");
				}else if(etserverportalurl.getText().toString().trim().equalsIgnoreCase("")){
					Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Server URL");
				}else if(!etserverportalurl.getText().toString().trim().startsWith("http")){
					Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Valid Server URL");
				}else {
					// A hand-entered server always becomes the default and clears the flag on all
					// other entries.
					InsertServerDetails(etserverportalservername.getText().toString().trim(), etserverportalurl.getText().toString().trim(), true);
					GetServerList();
				}
			}
		});

		btnserverportaldelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With an empty store, parsing "" throws and the click does nothing.
					JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));
					for(int i=0;i<server_list.length();i++){
						if(server_list.getJSONObject(i).getBoolean("server_default")){
							server_list.remove(i);
							SharedPreferences.Editor rem = server_portal.edit();
							// Storing "" when the array is empty keeps the store's empty-list
							// marker.
							rem.putString("server_list",server_list.length()==0?"":server_list.toString());
							rem.commit();
							Toast.makeText(ServerPortalSettingsActivity.this,"Deleted Successfully",Toast.LENGTH_SHORT).show();
							GetServerList();
							// Re-reading after the removal: if the list is now empty, parsing ""
							// throws and the catch ends the handler with the empty list saved.
							JSONArray server_list_modified=new JSONArray(server_portal.getString("server_list",""));
							// Promotes the first remaining entry, e.g. deleting B from [A, B*, C]
							// leaves [A*, C].
							server_list_modified.getJSONObject(0).put("server_default",true);

							SharedPreferences.Editor remem = server_portal.edit();
							remem.putString("server_list",server_list_modified.toString());
							remem.commit();
							GetServerList();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		btnserverportalreloadportal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));
					for (int i=0;i<server_list.length();i++){

						// Re-runs the same check as InitiateApp for the default entry, without
						// leaving the screen until the response arrives.
						if (server_list.getJSONObject(i).getBoolean("server_default")){
							SharedPreferences.Editor rem = default_server_url.edit();
							rem.putString("url",server_list.getJSONObject(i).getString("server_url"));
							rem.commit();
							RecordAndCheckURL(server_list.getJSONObject(i).getString("server_url"));
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	void setfocuschangeportal(View v,boolean hasFocus){
		if(hasFocus){
			v.setBackground(getResources().getDrawable(R.drawable.buttonbackground));
		}else {
			v.setBackground(getResources().getDrawable(R.drawable.server_list_selector_default));
		}
	}
	 /**
	  * Appends one server and saves the whole array at once. With isDefault true, every existing
	  * entry is unflagged first, so the new one is the only default. Duplicates are not checked
	  * here. Any JSON or storage error shows a toast and leaves the stored list unchanged.
	  */
	 void InsertServerDetails(String server_name,String server_url,Boolean isDefault) {
		 try {
			JSONArray server_list;
			if(server_portal.getString("server_list","").equalsIgnoreCase("")){
				 server_list=new JSONArray();
			}else {
				 server_list=new JSONArray(server_portal.getString("server_list",""));
				// Non-default inserts, such as CSV rows after the first, keep the existing flags.
				if(isDefault){
					for (int i=0;i<server_list.length();i++){
						server_list.getJSONObject(i).put("server_default",false);
					}
				}

			}
			 JSONObject each_server=new JSONObject();
			 each_server.put("server_name",server_name);
			 each_server.put("server_url",server_url);
			 each_server.put("server_default",isDefault);
			 server_list.put(each_server);

			 SharedPreferences.Editor rem = server_portal.edit();
			 rem.putString("server_list",server_list.toString());
			 rem.commit();

			 // The inputs are cleared even when the call comes from a CSV import.
			 etserverportalservername.setText("");
			 etserverportalurl.setText("");
		 }catch (Exception e){
			 e.printStackTrace();
			 Toast.makeText(this,"Error occured!",Toast.LENGTH_SHORT).show();
		 }


	}
	/**
	 * Rebuilds the adapter's list from storage and switches between the list with its buttons and
	 * the "no server" text.
	 */
	void GetServerList(){
		try {
			server_list_arr.clear();
			if(!server_portal.getString("server_list","").equalsIgnoreCase("")) {
				JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));
				for(int i=0;i<server_list.length();i++){
					server_list_arr.add(server_list.getJSONObject(i));
				}
				tvserverportalnoservertext.setVisibility(View.GONE);
				recycleview_server_list.setVisibility(View.VISIBLE);
				btnserverportalreloadportal.setVisibility(View.VISIBLE);
				btnserverportaldelete.setVisibility(View.VISIBLE);
				adapter_server_list.notifyDataSetChanged();
			}else {
				tvserverportalnoservertext.setVisibility(View.VISIBLE);
				recycleview_server_list.setVisibility(View.GONE);
				btnserverportalreloadportal.setVisibility(View.GONE);
				btnserverportaldelete.setVisibility(View.GONE);
			}
		 }catch (Exception e){
			 e.printStackTrace();
		 }

	}
	/**
	 * Sends the device's first MAC address; the answer arrives in SuccessResponse or ErrorResponse
	 * under VALIDATE_MAC_ADDRESS.
	 */
	void ValidateMACAddtress(){
		JSONRequestResponse mResponse = new JSONRequestResponse(this);
		Bundle parms = new Bundle();
		parms.putString("mac",NetworkUtility.getMacAddresses(this)[0]);
		// MyVolley is initialised before every request, so any of these methods can start the
		// chain.
		MyVolley.init(this);
		ShowProgressDilog(this);
		mResponse.getResponse(1,"http://appserver.example/iptv/getMacAddress.php",VALIDATE_MAC_ADDRESS, this, parms, false);
	}
	/**
	 * Sends the server URL to the check service; the outcome decides which player activity opens.
	 */
	void RecordAndCheckURL(String url){
		JSONRequestResponse mResponse = new JSONRequestResponse(this);
		Bundle parms = new Bundle();
		MyVolley.init(this);
		ShowProgressDilog(this);
		// the server URL is passed as a query parameter, so it must be encoded
		mResponse.getResponse(Request.Method.GET,"http://urlcheck.example/check/checkUrl.php?url="+Uri.encode(url)+"&type=stalker_xtream",REGISTER_URL, this, parms, false);
	}
	/**
	 * Dismisses the spinner, then branches on the request code: a failed update check still
	 * continues into the app, while a failed MAC check only shows an alert.
	 */
	@Override
	public void ErrorResponse(VolleyError error, int requestCode) {
		DismissProgress(this);
		if (requestCode==GET_UPDATE){
			InitiateApp();
		}else if (requestCode==VALIDATE_MAC_ADDRESS){
			Utils.ShowErrorAlert(this,"MAC address Validation failed");
		}else {
			// Only REGISTER_URL reaches here, so a failed URL check still opens the EXO player
			// activity.
			startActivity(new Intent(this,WebViewActivityEXO.class));
			finish();
		}

	}

	@Override
	public void SuccessResponse(JSONObject response, int requestCode) {
		DismissProgress(this);
        if(requestCode==REGISTER_URL){
			System.out.println("Response for Submit REGISTER_URL::"+response);
			try {
				// This service reports status as the string "true", unlike the others, which use
				// "success".
				if (response.getString("status").equalsIgnoreCase("true")){
					startActivity(new Intent(this,WebViewActivity.class));
					finish();
				}else {
					Utils.ShowErrorAlert(this,"Invaild App user!");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}else if (requestCode== GET_UPDATE){
			System.out.println("Response --------------------"+response.toString());
			try {
				if (response.getString("status").equalsIgnoreCase("success")){
					JSONObject jobj = response.getJSONObject("data");
					// The server's version is compared with 7: "8" offers the update, while "7" or
					// lower goes straight into the app.
					int current_vesrion = Integer.parseInt(jobj.getString("current_version"));
					final String D_link = jobj.getString("download_apk_link");
					if (current_vesrion > 7){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

						// set title
						alertDialogBuilder.setTitle("Update Available");

						// set dialog message
						alertDialogBuilder
								.setMessage("A new version of this app is availble \nDo you want to install the update?")
								.setCancelable(false)
								.setPositiveButton("YES",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// Declining the update instead continues into the app
										// through the No button.
										new DownloadAPK(D_link).execute();
									}
								})
								.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										InitiateApp();
									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCanceledOnTouchOutside(false);

						// show it
						alertDialog.show();
					}else {
						InitiateApp();
					}
				}else {
					InitiateApp();
				}

			}catch (Exception e){
				e.printStackTrace();
				InitiateApp();
			}
		}else if(requestCode==VALIDATE_MAC_ADDRESS){
        	System.out.println("Response for Submit VALIDATE_MAC_ADDRESS::"+response);
        	try {
				if (response.getString("status").equalsIgnoreCase("success")){
					// Below Android M the permission is granted at install time, so the update
					// check starts at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
						}else {
							Get_update();
						}
					}else {
						Get_update();
					}
				}else {
                        // Any status other than "success" shows the subscription dialog, whose
                        // buttons either open PaymentActivity or close the app.
                        AlertDialog.Builder alertDialogBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialogBuilder  = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(this);
                        }
                        // set title
                        alertDialogBuilder.setTitle("Subscription Expired!");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("Your trial period has been expired.Would you like to purchase 1 year subscription?\nYour device MAC address :"+NetworkUtility.getMacAddresses(this)[0])
                                .setCancelable(false)
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
										Intent intent = new Intent(ServerPortalSettingsActivity.this,PaymentActivity.class);
										startActivity(intent);
										finish();

                                    }
                                })
                                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
										finish();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCanceledOnTouchOutside(false);
                        // show it
                        alertDialog.show();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * An array or raw response for any request code dismisses the spinner and continues into the
	 * app.
	 */
	@Override
	public void SuccessResponseArray(JSONArray response, int requestCode) {
		DismissProgress(this);
		InitiateApp();
	}

	@Override
	public void SuccessResponseRaw(String response, int requestCode) {
		DismissProgress(this);
		InitiateApp();
	}
	ProgressDialog pDialog;
	/**
	 * Each call makes a new dialog and overwrites pDialog, so DismissProgress closes only the most
	 * recent one.
	 */
	void ShowProgressDilog(Context c) {
		pDialog = new ProgressDialog(c);
		pDialog.show();
		pDialog.setCancelable(false);
		// The transparent window background leaves only the custom progress layout visible.
		pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		pDialog.setContentView(R.layout.layout_progress_dilog);
	}

	/**
	 * The context argument is not used; the method does nothing when no dialog is showing.
	 */
	void DismissProgress(Context c) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The guard is needed because, until InitiateApp runs, the adapter and every view are
		// null.
		if (adapter_server_list == null){
			// the server list is not shown yet, e.g. after a failed MAC validation
			return super.onKeyDown(keyCode, event);
		}
		// When neither the delete button nor the CSV import button has focus, left presses rebind
		// the server rows.
		if (keyCode== KeyEvent.KEYCODE_DPAD_LEFT){
			if(btnserverportaldelete.hasFocus()){
				return super.onKeyDown(keyCode, event);
			}else if(flinputdns.hasFocus()){
				return super.onKeyDown(keyCode, event);
			}else {
				adapter_server_list.notifyDataSetChanged();
			}

		}if (keyCode== KeyEvent.KEYCODE_PROG_RED){
			if(etserverportalservername.getText().toString().trim().equalsIgnoreCase("")){
				Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Server Name");
			}else if(etserverportalurl.getText().toString().trim().equalsIgnoreCase("")){
				Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Server URL");
			}else if(!etserverportalurl.getText().toString().trim().startsWith("http")){
				Utils.ShowErrorAlert(ServerPortalSettingsActivity.this,"Enter Valid Server URL");
			}else {
				InsertServerDetails(etserverportalservername.getText().toString().trim(), etserverportalurl.getText().toString().trim(), true);
				GetServerList();
			}

		}
		// Every key event is still passed to the default handling, whichever branch ran.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads the update APK on a background thread, then hands it to the package installer only
	 * if its signature matches the installed app. Otherwise it falls back to InitiateApp.
	 */
	public class DownloadAPK extends AsyncTask<String, String, String> {

		File file;
		String url = "";

		public DownloadAPK(String link) {
			url = link;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ShowProgressDilog(ServerPortalSettingsActivity.this);
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL apkUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) apkUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.connect();

				// A second connection is opened only to read the content length for the progress
				// percentage; the bytes themselves come from openStream below.
				URLConnection conexion = apkUrl.openConnection();
				conexion.connect();
				// used to compute the download progress in percent
				int lenghtOfFile = conexion.getContentLength();

				// The APK always goes to the same folder and name on external storage, overwriting
				// any earlier download.
				String PATH = Environment.getExternalStorageDirectory() + "/" + "extremeTV" + "/";
				file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, "extremeTV.apk");
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream input = new BufferedInputStream(apkUrl.openStream());
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is total times 100 over the length, e.g. 512000 of 1024000 bytes
					// gives 50.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					fos.write(data, 0, count);
				}
				fos.close();
				input.close();

				return null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On any caught error the method returns null just as on success, so onPostExecute
			// cannot tell them apart except by the file itself.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			DismissProgress(ServerPortalSettingsActivity.this);
			// The file is rebuilt from the same path, since the field set in doInBackground holds
			// only the folder.
			File file = new File(Environment.getExternalStorageDirectory() + "/" + "extremeTV" + "/", "extremeTV.apk");
			// A missing or partial download cannot be parsed, so it fails this check and the app
			// continues.
			if (!hasSameSignature(file)) {
				Toast.makeText(ServerPortalSettingsActivity.this,"Unable to verify update",Toast.LENGTH_SHORT).show();
				InitiateApp();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Compares the downloaded archive's signing certificates with the running package's. A null or
	 * empty archive result, or any exception, gives false, and Arrays.equals also requires the
	 * same order.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Asks for the current version; the answer arrives under GET_UPDATE, and every outcome ends in
	 * the update dialog or InitiateApp.
	 */
	void Get_update(){
		JSONRequestResponse mResponse = new JSONRequestResponse(this);
		Bundle parms = new Bundle();
		parms.putString("get_version", "1");
		MyVolley.init(this);
		ShowProgressDilog(this);
		mResponse.getResponse(Request.Method.POST,"http://appserver.example/versionGet.php",GET_UPDATE, this, parms, false);
	}

	// numbers the servers of one import across all of its files
	int counter=1;
	/**
	 * Imports each row whose first column is an http or https URL not yet stored, naming it
	 * "Server N" from the shared counter. Only the import's first new URL becomes default.
	 */
	void ReadCSVFile(File csvfile){
		try (CSVReader reader = new CSVReader(new FileReader(csvfile.getAbsolutePath()))) {
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				if(nextLine[0].startsWith("http://")||nextLine[0].startsWith("https://")){
					if(!isAlreadyExist(nextLine[0])){
						if(counter==1){
							InsertServerDetails("Server "+counter,nextLine[0],true);
						}else {
							InsertServerDetails("Server "+counter,nextLine[0],false);
						}
						// The counter advances only on inserts, so skipped duplicates leave no
						// gaps: two files with two new URLs each give Server 1 to 4.
						++counter;
					}
				}

			}
			// The list refreshes after each file, not only at the end of the import.
			GetServerList();
		}catch (Exception e){
			// A failure mid-file keeps the rows already inserted, because each insert commits on
			// its own.
			Toast.makeText(this,"Unable to read file",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Walks the tree breadth-first with a queue and collects files ending in ".csv". The match is
	 * case-sensitive, so ".CSV" is skipped.
	 */
	private List<File> GetCSVFilesList(final File parentDir) {
		final List<File> inFiles = new ArrayList<File>();
		try {
			final Queue<File> files = new LinkedList<File>();
			// If the root cannot be listed, listFiles gives null, the exception is caught, and the
			// result is an empty list.
			files.addAll(Arrays.asList(parentDir.listFiles()));
			while (!files.isEmpty()) {
				final File file = files.remove();
				if (file.isDirectory()) {
					File[] children = file.listFiles();
					if (children != null) {
						files.addAll(Arrays.asList(children));
					}
				} else {
					if (file.getName().endsWith(".csv")) {
						inFiles.add(file);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return inFiles;
	}

	boolean isAlreadyExist(String url){
		try {
			JSONArray server_list=new JSONArray(server_portal.getString("server_list",""));
			for(int i=0;i<server_list.length();i++){
				if(server_list.getJSONObject(i).get("server_url").equals(url)){
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
