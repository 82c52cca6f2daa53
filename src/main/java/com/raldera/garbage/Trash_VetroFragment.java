/*
 * Supplies one static screen: onCreateView inflates fragment_trash_vetro with attachToRoot false,
 * because the fragment manager itself adds the returned view to the container.
 */
package com.raldera.garbage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Trash_VetroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trash_vetro, container, false);
    }
}
