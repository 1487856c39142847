/*
 * Shows the photo held in Globale.bitmap inside a layout and, on the next button, snapshots that
 * layout into a bitmap passed to Share_fragment as its "BITMAP" argument, which then replaces the
 * editor in the activity's frame. Globale.bitmap must be set before the view is created.
 */
package com.telrinia.goldteetheditor.photo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrinia.goldteetheditor.photo.Globale;
import com.telrinia.goldteetheditor.photo.R;

/**
 * The editor: shows the picked photo in relativeLayout, whose drawing Share_fragment saves.
 */
public class Main_fragment extends Fragment {
    /**
     * Static so the click handler and the tests reach the current layout; reassigned on each
     * onCreateView.
     */
    public static RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.main_fragment, container, false);
        relativeLayout = rootview.findViewById(R.id.main_layout);
        ImageView imageView = rootview.findViewById(R.id.main_image);
        imageView.setImageBitmap(Globale.bitmap);

        Button nextbtn = rootview.findViewById(R.id.btn_next);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Built at the layout's current size, so the snapshot has relativeLayout's width
                // and height.
                relativeLayout.buildDrawingCache();
                // a copy: the drawing cache is recycled when the view goes
                Bitmap bitmap = relativeLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("BITMAP", bitmap);
                Share_fragment fragment = new Share_fragment();
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
            }
        });
        return rootview;
    }
}
