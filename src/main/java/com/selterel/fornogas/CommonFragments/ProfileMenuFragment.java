/*
 * Inflates the product menu and sets the top bar's title, which lives in the activity's layout
 * rather than this fragment's. A tap on the product swaps the container's screen for the scanning
 * screen.
 */
package com.selterel.fornogas.CommonFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterel.fornogas.CommonUtils.Constants;
import com.selterel.fornogas.R;

/**
 * The product menu, "VENAX CONNECT": its one product, Forno a gás, opens the scanning screen.
 */
public class ProfileMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_menu, container, false);
		((TextView) getActivity().findViewById(R.id.textViewaction)).setText("VENAX CONNECT");
		rootView.findViewById(R.id.product_forno_gas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No back stack entry is added, so the fragment manager has nothing to pop. The
				// tag from Constants lets the scanning screen be found later by that tag.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, new ProfileScanningFragment(), Constants.PROFILE_SCANNING_FRAGMENT_TAG)
						.commit();
			}
		});
		return rootView;
	}
}
