/*
 * Shows the edited photo passed in under the "BITMAP" argument and offers save, share, three
 * promoted-app slots, a back button, a social page link and a rate link. On creation it starts two
 * network reads. A background task may pop a dialog built from a JSON feed. A Volley POST returns
 * a JSON array that fills the three slots and their target links; on failure adsbool is set, so
 * the slots fall back to one fixed store link. Saving captures Main_fragment's shared
 * relativeLayout as a JPEG on external storage, registers it with MediaStore, then shows a spinner
 * and loads an interstitial ad, while sharing writes the argument bitmap to a fixed temporary file
 * and opens a share chooser.
 */
package com.telrinia.goldteetheditor.photo.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telrinia.goldteetheditor.photo.HttpHandler;
import com.telrinia.goldteetheditor.photo.HuryUpDialog;
import com.telrinia.goldteetheditor.photo.R;
import com.telrinia.goldteetheditor.photo.utils.ProjectUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back, social and rate buttons route through onClick below; the save, share and ad-slot
 * buttons each get their own anonymous listener in onCreateView.
 */
public class Share_fragment extends Fragment implements View.OnClickListener {
    View rootview;
    Button savebtn, sharebtn;
    ImageView imagefetch, adbtn7, adbtn8, adbtn9, close_btn, face_btn, rate_btn;
    TextView adtxt7, adtxt8, adtxt9;
    /**
     * Filled from the fragment arguments in onCreateView and written out by the share button; the
     * save button does not use it and captures the layout instead.
     */
    public Bitmap bitmap;
    /**
     * Set to true by a request error or an unreadable reply. Once true, the three ad slots open strUriApp01
     * instead of addurl7 to addurl9.
     */
    boolean adsbool = false;
    /**
     * Target links of the three slots; they stay null until a listing reply keeps at least three
     * entries.
     */
    String addurl7, addurl8, addurl9;
    /**
     * Entries kept from the listing reply in reply order; the first three drive slots 7, 8 and 9.
     * The shown code only appends to it and never clears it.
     */
    private ArrayList<HashMap<String, String>> favourite_list = new ArrayList<HashMap<String, String>>();

    /**
     * Replaced by a fresh instance on every save click; its listener shows the ad as soon as it
     * loads.
     */
    InterstitialAd mInterstitialAd;
    private ProjectUtils utils;
    /**
     * Built once per view; each save click reconfigures and shows it, and a delayed post hides it.
     */
    private ProgressDialog spinner;
    // Hurry Alert
    boolean ishurry = false;
    /**
     * Written on the background thread by GetHurryUp and read in its onPostExecute on the main
     * thread.
     */
    private String hurryTitle, hurryMsg, hurryLink;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.share_fragment, container, false);
        utils = new ProjectUtils(getActivity());

        savebtn = rootview.findViewById(R.id.btnsave);
        sharebtn = rootview.findViewById(R.id.btnshare);
        imagefetch = rootview.findViewById(R.id.imageshare);
        adbtn7 = rootview.findViewById(R.id.app07);
        adbtn8 = rootview.findViewById(R.id.app08);
        adbtn9 = rootview.findViewById(R.id.app09);
        adtxt7 = rootview.findViewById(R.id.txt7);
        adtxt8 = rootview.findViewById(R.id.txt8);
        adtxt9 = rootview.findViewById(R.id.txt9);
        close_btn = rootview.findViewById(R.id.share_back_btn);
        face_btn = rootview.findViewById(R.id.share_face_btn);
        rate_btn = rootview.findViewById(R.id.share_rate_btn);

        // Runs alongside the listing request; its dialog appears only if the feed parsed at least
        // one full row and the fragment is still added when the task finishes.
        new GetHurryUp().execute();

        // Initialises Flurry with the key from resources, which onStart reuses to open a session.
        new FlurryAgent.Builder().build(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
        /*..........webservice call....................................*/

        webservise(1);

        spinner = new ProgressDialog(getActivity());

        // getArguments() must hold a Parcelable Bitmap under "BITMAP"; if the fragment has no
        // arguments bundle, this call throws a NullPointerException.
        bitmap = getArguments().getParcelable("BITMAP");

        // display image on imageview using bitmap
        imagefetch.setImageBitmap(bitmap);

        close_btn.setOnClickListener(this);
        face_btn.setOnClickListener(this);
        rate_btn.setOnClickListener(this);

        savebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                /**........create and save image in object................*/
                File mainFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "GoldTeethPhotoEditor");

                // The folder is created with open permissions and passed to the media scanner only
                // when it is absent.
                if (!mainFolder.exists() && !mainFolder.isDirectory()) {
                    mainFolder.mkdirs();
                    mainFolder.setExecutable(true);
                    mainFolder.setReadable(true);
                    mainFolder.setWritable(true);
                    MediaScannerConnection.scanFile(getContext(), new String[]{mainFolder.toString()},
                            null, null);
                }
                // The pattern packs day, month, four-digit year and 12-hour time into 14 digits,
                // with no AM/PM marker, using the default locale.
                SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyhhmmss");
                // Reads the static relativeLayout of Main_fragment, so that view must exist and be
                // laid out; it is redrawn and cached so its current pixels, not the bitmap
                // argument, become the saved image.
                Main_fragment.relativeLayout.invalidate();
                Main_fragment.relativeLayout.buildDrawingCache();
                Bitmap b1 = Main_fragment.relativeLayout.getDrawingCache();
                // Scaling to the layout's own width and height keeps the cache size, and the false
                // flag turns off filtering.
                Bitmap b2 = Bitmap.createScaledBitmap(b1, Main_fragment.relativeLayout.getWidth(), Main_fragment.relativeLayout.getHeight(), false);
                // Produces a name such as GoldTeethPhotoEditor_ followed by the 14 timestamp
                // digits and .jpg, inside the folder checked above.
                File file = new File(Environment.getExternalStorageDirectory() + "/GoldTeethPhotoEditor", "GoldTeethPhotoEditor_" + sf.format(Calendar.getInstance().getTime()) + ".jpg");
                /**........create and save image in object end................*/

                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Quality 100 is the highest JPEG setting; try-with-resources closes the
                    // stream even when compress or flush throws.
                    b2.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                    fileOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // On a write failure the listener stops here, so no MediaStore row, toast,
                    // spinner or ad follows.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }


                ContentValues values = new ContentValues();
                // sf.format is called again here, so the title and description can differ from the
                // file name by a second if the clock ticks between calls.
                values.put(MediaStore.Images.ImageColumns.TITLE, "GoldTeethPhotoEditor" + sf.format(Calendar.getInstance().getTime()));
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "GoldTeethPhotoEditor" + sf.format(Calendar.getInstance().getTime()));
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased full path, and the display name is
                // the lower-cased file name; Locale.US keeps the case mapping independent of the
                // device language.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                // The raw _data column gives MediaStore the absolute path of the file just
                // written.
                values.put("_data", file.getAbsolutePath());

                ContentResolver cr = getContext().getContentResolver();

                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(getContext(), "image save", Toast.LENGTH_SHORT).show();

                spinner.setCancelable(true);
                spinner.setMessage("Ads Loading please wait...");
                spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinner.show();

                // The spinner is hidden after a fixed 3000 ms whether or not the ad has loaded;
                // because it is cancelable, the user can also dismiss it sooner.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        spinner.dismiss();
                    }
                }, 3000);
                // A new interstitial is requested on each save; the listener is attached after
                // loadAd and shows the ad once loading completes.
                mInterstitialAd = new InterstitialAd(getContext());
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {

                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });
            }
        });

        sharebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String applink = "Look my photo after using Gold Teeth Photo Editor app by #photostudio  https://share.example/goldteeth";
                Intent share = new Intent(Intent.ACTION_SEND);

                // The share image is the bitmap argument written to one fixed file at the storage
                // root, so each share overwrites the previous one.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returns before the chooser opens if the file cannot be written.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/" + "temporary_file.jpg"));
                share.putExtra(Intent.EXTRA_TEXT, applink);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Image"));


            }
        });

        // When adsbool is set the slot opens strUriApp01, otherwise addurl7. Each target is tried
        // first as a market: URI built by prefixing the link; if no activity handles that, it is
        // retried as the bare link.
        adbtn7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (adsbool == true) {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    }
                } else {
                    try {

                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl7));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {

                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl7));
                        startActivity(rateIntent);
                    }
                }
            }
        });
        // Same flow as slot 7 but using addurl8 when adsbool is false.
        adbtn8.setOnClickListener(new View.OnClickListener()

        {

            public void onClick(View v) {

                if (adsbool == true) {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    }
                } else {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl8));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl8));
                        startActivity(rateIntent);
                    }
                }
            }
        });

        // Same flow as slot 7 but using addurl9 when adsbool is false.
        adbtn9.setOnClickListener(new View.OnClickListener()

        {

            public void onClick(View v) {

                if (adsbool == true) {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.strUriApp01)));
                        startActivity(rateIntent);
                    }
                } else {
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + addurl9));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addurl9));
                        startActivity(rateIntent);
                    }
                }
            }
        });

        return rootview;
    }

    /**
     * Only i == 1 sends a request; any other value does nothing. The request is a POST to baseUrl
     * with no parameters, and Volley delivers the reply or the error to the listeners on the main
     * thread.
     */
    private void webservise(final int i) {
        if (i == 1) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.baseUrl),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("Share Ads listing", s);

                            try {
                                // The reply must be a JSON array; any other text ends in the
                                // JSONException branch.
                                JSONArray jsonArray = new JSONArray(s);
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // A missing or non-integer "position" throws here and also
                                        // ends in the JSONException branch.
                                        int temp_position = jsonObject.getInt("position");

                                        // An element is kept only if its position equals its
                                        // 1-based index. For example, positions [1, 2, 4] keep the
                                        // first two elements and drop the third, leaving fewer
                                        // than three entries.
                                        if (i + 1 == temp_position) {
                                            HashMap<String, String> localHashMap = new HashMap<>();

                                            localHashMap.put("id", jsonObject.getString("id"));
                                            localHashMap.put("image_title", jsonObject.getString("image_title"));
                                            localHashMap.put("url", jsonObject.getString("url"));
                                            localHashMap.put("image_path", jsonObject.getString("image_path"));
                                            favourite_list.add(localHashMap);
                                        }

                                    }
                                    // Slots are filled only when at least three entries were kept.
                                    // Otherwise a toast is shown and adsbool stays false, so slot
                                    // clicks still use addurl7 to addurl9.
                                    if (favourite_list.size() >= 3) {

                                        adtxt7.setText(favourite_list.get(0).get("image_title"));
                                        adtxt8.setText(favourite_list.get(1).get("image_title"));
                                        adtxt9.setText(favourite_list.get(2).get("image_title"));

                                        addurl7 = favourite_list.get(0).get("url");
                                        addurl8 = favourite_list.get(1).get("url");
                                        addurl9 = favourite_list.get(2).get("url");

                                        // fit() makes Picasso wait for the ImageView's measured
                                        // size and scale the image to it.
                                        Picasso.with(getActivity()).load(favourite_list.get(0).get("image_path")).fit().into(adbtn7);

                                        Picasso.with(getActivity()).load(favourite_list.get(1).get("image_path")).fit().into(adbtn8);

                                        Picasso.with(getActivity()).load(favourite_list.get(2).get("image_path")).fit().into(adbtn9);

                                    } else {
                                        utils.showtoast("Ads List Not Founds");
                                    }

                                } else {
                                    utils.showtoast("Ads List Not Founds");
                                }
                            } catch (JSONException e) {
                                // Parsing stopped partway, so entries kept so far remain in
                                // favourite_list but the slots are not filled; setting the flag
                                // sends slot clicks to strUriApp01.
                                adsbool = true;
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network or server error, each slot shows the app icon and a generic
                    // label, and the flag makes clicks open strUriApp01.
                    adsbool = true;
                    adbtn7.setImageResource(R.drawable.icon);
                    adbtn8.setImageResource(R.drawable.icon);
                    adbtn9.setImageResource(R.drawable.icon);
                    adtxt7.setText("More Apps");
                    adtxt8.setText("More Apps");
                    adtxt9.setText("More Apps");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returning null sends the POST with no form body.
                    return null;
                }
            };

            // A new request queue is built for this single request.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_back_btn:
                // Back swaps a new Main_fragment into R.id.frame; the transaction is not added to
                // the back stack.
                Main_fragment fragment = new Main_fragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.share_face_btn:
                try {
                    // Opens a fixed web page in whichever app handles the link.
                    Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.studio/"));
                    startActivity(facebook);
                } catch (ActivityNotFoundException e) {
                    Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.studio/"));
                    startActivity(facebook);
                }
                break;
            case R.id.share_rate_btn:
                try {
                    // Opens the rate target from strUriApp00, tried first as a market: URI and
                    // then as the bare string.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + getResources().getString(R.string.strUriApp00)));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.strUriApp00)));
                    startActivity(rateIntent);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opens the analytics session each time the fragment becomes visible; onStop closes it, so
        // the two calls stay paired.
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    // Async Task Execute JsonURL
    private class GetHurryUp extends AsyncTask<Void, Void, View> {

        /**
         * Runs off the main thread. It fetches the feed text through HttpHandler, parses it into
         * the three hurry fields and returns null, so onPostExecute relies on those fields rather
         * than on its argument.
         */
        @Override
        protected View doInBackground(Void... params) {

            String url = "https://www.hurry-feed.example/1.json";
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);

            // A null reply skips parsing, leaving ishurry false so no dialog is shown.
            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    // Each element overwrites the three fields, so only the last element's title,
                    // description and link are shown. The flag is set once a whole row is read.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        hurryTitle = c.getString("title");
                        hurryMsg = c.getString("description");
                        hurryLink = c.getString("link");
                        ishurry = true;

                    }
                } catch (final JSONException e) {
                    // A parse error after some rows leaves the last fully read row in the fields
                    // with ishurry already true, so the dialog still shows.
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(View result) {
            super.onPostExecute(result);
            // isAdded() stops the dialog if the fragment was removed while the fetch ran, because
            // the dialog needs the fragment's activity.
            if (ishurry && isAdded()) {
                HuryUpDialog huryUpDialog = new HuryUpDialog();
                huryUpDialog.showDialog(getActivity(), hurryTitle, hurryMsg, hurryLink);
                // Clearing the flag means a later run shows a dialog only if it parses a row
                // again.
                ishurry = false;

            }

        }
    }
}
