/*
 * Shows the fragment_info_cartucce layout, with no state or logic of its own.
 */
package com.raldera.garbage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Info_CartucceFragment extends Fragment
{
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	    	
	        // The container only sets layout parameters; the fragment manager attaches the
	        // returned view, hence false.
	        return inflater.inflate(
	                R.layout.fragment_info_cartucce, container, false);
	        
	    }
}
