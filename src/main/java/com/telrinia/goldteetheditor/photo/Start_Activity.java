/*
 * Start screen that turns a picked gallery image into a shared bitmap and opens the editor, and
 * fills six promotion slots from a web service. On Android 6 and later it asks for storage access
 * first. A Volley POST fills the slot titles, images and store links; on a network error or a
 * malformed reply, adsbool makes every slot open one fixed store link instead. A background task
 * reads a promo list and shows a dialog once it finishes. Flurry sessions follow onStart and
 * onStop, after the agent is built in onCreate.
 */
package com.telrinia.goldteetheditor.photo;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;
import com.flurry.android.FlurryAgent;
import com.telrinia.goldteetheditor.photo.fragment.Crop_fragment;
import com.telrinia.goldteetheditor.photo.utils.ProjectUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Start_Activity extends AppCompatActivity {
	private ImageButton imgBtnStart;
	ImageView btnmenu, adbtn1, adbtn2, adbtn3, adbtn4, adbtn5, adbtn6;
	TextView adtxt1, adtxt2, adtxt3, adtxt4, adtxt5, adtxt6;
	public Animation bounce_setting;
	public Animation clockTurn;
	RelativeLayout relativeLayout;
	/**
	 * Request code for the gallery pick; onActivityResult acts only on results that carry this
	 * code.
	 */
	private int SELECT_PICTURE = 2;
	/**
	 * Set on the background thread by GetHurryUp, then read and cleared in its onPostExecute.
	 */
	boolean ishurry = false;
	private static final int PERMISSION_REQUEST_CODE = 100;
	/**
	 * Stays false until the ad request fails or its reply cannot be parsed. Once true, all six
	 * slot clicks open strUriApp01 instead of the per-ad urls.
	 */
	boolean adsbool = false;
	/**
	 * Assigned only when the ad reply holds at least six entries; before that, or with fewer
	 * entries, they stay null.
	 */
	String addurl1, addurl2, addurl3, addurl4, addurl5, addurl6;
	/**
	 * Each parsed ad is appended as a map with the keys id, image_title, url and image_path. Slots
	 * read positions 0 to 5.
	 */
	private ArrayList<HashMap<String, String>> favourite_list = new ArrayList<HashMap<String, String>>();
	private ProjectUtils utils;
    private ProgressDialog spinner;
	/**
	 * If the bitmap loads, it goes into Globale.bitmap and the crop screen opens. An IOException
	 * is only printed, so the user sees nothing.
	 */
	private final PickCallback callback = new PickCallback() {
		@Override
		public void onImagePicked(@NonNull PickSource source, int type, @NonNull Uri imageUri) {
			if (imageUri != null) {
				try {
					Globale.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
					startActivity(new Intent(Start_Activity.this, Crop_fragment.class));

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(Start_Activity.this, "Something went wrong", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onMultipleImagesPicked(int type, @NonNull List<Uri> imageUris) {

		}

		@Override
		public void onError(@NonNull PickSource source, int type, @NonNull String message) {
		}

		@Override
		public void onCancel(@NonNull PickSource source, int type) {
		}
	};
	/**
	 * Filled in doInBackground and read in onPostExecute. AsyncTask runs the second only after the
	 * first returns, so the dialog sees the final values.
	 */
	private String hurryTitle;
	private String hurryMsg;
	private String hurryLink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_);
		utils = new ProjectUtils(this);
		// get all layout xml declaration ID
		adbtn1 = findViewById(R.id.app01);
		adbtn2 = findViewById(R.id.app02);
		adbtn3 = findViewById(R.id.app03);
		adbtn4 = findViewById(R.id.app04);
		adbtn5 = findViewById(R.id.app05);
		adbtn6 = findViewById(R.id.app06);
		btnmenu = findViewById(R.id.btn_menu);
		adtxt1 = findViewById(R.id.txt1);
		adtxt2 = findViewById(R.id.txt2);
		adtxt3 = findViewById(R.id.txt3);
		adtxt4 = findViewById(R.id.txt4);
		adtxt5 = findViewById(R.id.txt5);
		adtxt6 = findViewById(R.id.txt6);


		// Runtime permission checks exist only from Android 6; earlier versions grant them at
		// install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!checkPermission()) {
				requestPermission();
			}
		}
		//connecting to hurry up
		new GetHurryUp().execute();

		// set button to activity
		imgBtnStart = findViewById(R.id.btn_start);
		btnmenu = findViewById(R.id.btn_menu);

		// Only argument 1 sends the ad request; any other value does nothing.
		webservise(1);
		FlurryAgent.Builder flurryAgent = new FlurryAgent.Builder();
		flurryAgent.build(this, getResources().getString(R.string.FLURRY_API_KEY));
		btnmenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// item1 opens a web page. item2 opens the store entry for strUriApp00 and falls
				// back to the same text as a web URL.
				PopupMenu popup = new PopupMenu(Start_Activity.this.getBaseContext(), v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {

							case R.id.item1:
								Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.studio/"));
								startActivity(facebook);
								break;
							case R.id.item2:
								try {
									Intent rateIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://" + getResources().getString(R.string.strUriApp00)));
									startActivity(rateIntent);

								} catch (ActivityNotFoundException ex) {

									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(getResources().getString(R.string.strUriApp00)));
									startActivity(intent);
								}
								break;

						}
						return true;
					}
				});
				popup.show();
			}
		});

		imgBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The chosen image comes back through onActivityResult under SELECT_PICTURE.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PICTURE);
				
			}
		});
		// launch playStore
		adbtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl1));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl1));
						startActivity(intent);
					}
				}

			}
		});

		// Same rule as slot one, with addurl2; each later slot uses its own addurl field.
		adbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl2));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl2));
						startActivity(intent);
					}
				}
			}
		});

		adbtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl3));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl3));
						startActivity(intent);
					}
				}
			}
		});

		adbtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl4));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl4));
						startActivity(intent);
					}
				}
			}
		});

		adbtn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl5));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl5));
						startActivity(intent);
					}
				}
			}
		});

		adbtn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsbool) {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getResources().getString(R.string.strUriApp01)));
						startActivity(intent);
					}
				} else {
					try {
						Intent rateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + addurl6));
						startActivity(rateIntent);

					} catch (ActivityNotFoundException ex) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(addurl6));
						startActivity(intent);
					}
				}
			}
		});
	}

	// fetch the ads list from the web service and fill the six ad slots
	private void webservise(int i) {
		if (i == 1) {

			// POST to baseUrl. getParams returns null, so Volley sends the request with no body.
			StringRequest request = new StringRequest(StringRequest.Method.POST, this.getString(R.string.baseUrl),
					new Response.Listener<String>() {
						// Volley delivers responses on the main thread, so views are updated
						// directly here.
						@Override
						public void onResponse(String response) {

							try {
								JSONArray jsonArray = new JSONArray(response);
								// An empty array only shows a toast; the slots keep their layout
								// defaults and adsbool stays false.
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										// A missing key in any element throws JSONException and
										// ends the loop. Entries added before it stay in
										// favourite_list.
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("id", jsonObject.getString("id"));
										map.put("image_title", jsonObject.getString("image_title"));
										map.put("url", jsonObject.getString("url"));
										map.put("image_path", jsonObject.getString("image_path"));
										favourite_list.add(map);
									}
									// At least six entries are needed, and extras are ignored.
									// With 8 entries the slots show entries 0–5. With 5, only a
									// toast shows and the urls stay null.
									if (favourite_list.size() >= 6) {
										adtxt1.setText(favourite_list.get(0).get("image_title"));
										adtxt2.setText(favourite_list.get(1).get("image_title"));
										adtxt3.setText(favourite_list.get(2).get("image_title"));
										adtxt4.setText(favourite_list.get(3).get("image_title"));
										adtxt5.setText(favourite_list.get(4).get("image_title"));
										adtxt6.setText(favourite_list.get(5).get("image_title"));
										addurl1 = favourite_list.get(0).get("url");
										addurl2 = favourite_list.get(1).get("url");
										addurl3 = favourite_list.get(2).get("url");
										addurl4 = favourite_list.get(3).get("url");
										addurl5 = favourite_list.get(4).get("url");
										addurl6 = favourite_list.get(5).get("url");
										// Picasso loads each image asynchronously and fit() scales
										// it to the slot view's size.
										Picasso.with(getApplicationContext()).load(favourite_list.get(0).get("image_path")).fit().into(adbtn1);
										Picasso.with(getApplicationContext()).load(favourite_list.get(1).get("image_path")).fit().into(adbtn2);
										Picasso.with(getApplicationContext()).load(favourite_list.get(2).get("image_path")).fit().into(adbtn3);
										Picasso.with(getApplicationContext()).load(favourite_list.get(3).get("image_path")).fit().into(adbtn4);
										Picasso.with(getApplicationContext()).load(favourite_list.get(4).get("image_path")).fit().into(adbtn5);
										Picasso.with(getApplicationContext()).load(favourite_list.get(5).get("image_path")).fit().into(adbtn6);


									} else {
										utils.showtoast("Ads List Not Founds");
									}
								} else {
									utils.showtoast("Ads List Not Founds");
								}
							} catch (JSONException e) {
								// A malformed reply switches clicks to the fixed link, but unlike
								// the error listener it leaves slot images and titles unchanged.
								adsbool = true;
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network failure, every slot gets the app icon, the label "More
							// Apps", and the fixed store link through adsbool.
							adsbool = true;
							adbtn1.setImageResource(R.drawable.icon);
							adbtn2.setImageResource(R.drawable.icon);
							adbtn3.setImageResource(R.drawable.icon);
							adbtn4.setImageResource(R.drawable.icon);
							adbtn5.setImageResource(R.drawable.icon);
							adbtn6.setImageResource(R.drawable.icon);

							adtxt1.setText("More Apps");
							adtxt2.setText("More Apps");
							adtxt3.setText("More Apps");
							adtxt4.setText("More Apps");
							adtxt5.setText("More Apps");
							adtxt6.setText("More Apps");


						}
					}
			) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					return null;
				}
			};
			// Each call builds a new request queue.
			RequestQueue queue = Volley.newRequestQueue(this);
			queue.add(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PICTURE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImageUri = data.getData();
					// Asks the media provider for the DATA column, the image's file path, so it
					// can be decoded from disk.
					String[] proj = { MediaStore.Images.Media.DATA };
					// The cursor is managed by the activity, so it is not closed here.
					Cursor cursor = managedQuery(selectedImageUri, proj, null,
							null, null);
					String tmppath = null;
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						tmppath = cursor.getString(column_index);
					}
					// No path, or a file that cannot be decoded, leaves the bitmap null, which
					// triggers the stream fallback.
					Globale.bitmap = tmppath == null ? null : BitmapFactory.decodeFile(tmppath);
					// cloud and document providers give no file path: read the picked image itself
					if (Globale.bitmap == null) {
						// The stream closes automatically. decodeStream returns null for data it
						// cannot decode, and an IOException is only printed.
						try (InputStream stream = getContentResolver().openInputStream(selectedImageUri)) {
							Globale.bitmap = BitmapFactory.decodeStream(stream);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The editor opens only when one of the two decode paths produced a bitmap;
					// otherwise the pick is silently dropped.
					if (Globale.bitmap != null) {
						Intent intent = new Intent(Start_Activity.this,
								MainActivity.class);
						intent.putExtra("bunId", 2);
						startActivity(intent);
					}
				}
			}
		}
	}
	/**
	 * Returns true only when both read and write storage access are granted.
	 */
	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
		int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {
		// Code 100 sends the user's answer back to onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// an interrupted request delivers empty results
				if (grantResults.length > 0) {
					// Only the first result, read access, is checked. A denial only shows a toast
					// and nothing is blocked.
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "No Permission", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session with the same key used to build the agent in onCreate.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Fetches the promo list off the main thread; results go through the hurry fields, not the
	 * return value.
	 */
	private class GetHurryUp extends AsyncTask<Void, Void, View> {
		@Override
		protected View doInBackground(Void... voids) {
			String url = "http://www.promo-host.example/1.json";
			HttpHandler sh = new HttpHandler();
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url);

			// A null response, for example from a failed request, skips parsing, so no dialog
			// appears.
			if (jsonStr != null) {
				try {
					JSONArray jsonArray = new JSONArray(jsonStr);
					// Each element overwrites the three fields, so the last one wins. With three
					// elements, the dialog shows the third. One parsed element is enough to set
					// ishurry.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						hurryTitle = jsonObject.getString("title");
						hurryMsg = jsonObject.getString("description");
						hurryLink = jsonObject.getString("link");
						ishurry = true;

					}

				} catch (JSONException e) {
					// If a later element fails to parse, ishurry and the fields keep the last
					// complete element.
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(View view) {
			super.onPostExecute(view);
			// Showing a dialog on an activity that is finishing or already destroyed would fail,
			// so the dialog is skipped then.
			if (ishurry && !isFinishing() && !isDestroyed()) {
				HuryUpDialog hup=new HuryUpDialog();
				hup.showDialog(Start_Activity.this,hurryTitle,hurryMsg,hurryLink);
				// Cleared so a later run shows the dialog only if it parses a new element.
				ishurry = false;
			}
		}
	}

}
