/*
 * Shows a fixed layout and nothing more: no fields, listeners or state are bound after inflating
 * it.
 */
package com.raldera.garbage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Svcs_SoonAvailFragment extends Fragment {

	public Svcs_SoonAvailFragment() {	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_svcs_soon, container, false);
	}
}
