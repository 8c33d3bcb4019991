/*
 * Fills the drawer's list with four labels. On a tap it closes the drawer and passes the host
 * activity the matching entry of ROW_POSITIONS rather than the row index. setUp must run after
 * onCreateView, because it refills mAdapter, looks up the drawer's container and wires the top
 * bar's icon. The labels are rebuilt whenever the drawer opens, so the first row follows
 * HomePageActivity.StatusSystem.
 */
package com.selterel.fornogas.CommonFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selterel.fornogas.HomePageActivity;
import com.selterel.fornogas.R;

/**
 * The drawer's list. Each row sends HomePageActivity the position it handles; the three-bar icon
 * on the top bar opens the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	// The position sent by each row: Pareamento or Conectar, Ajuda, Manual de pareamento, Sobre.
	private static final int[] ROW_POSITIONS = {0, 2, 8, 3};

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to an activity it has left.
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		drawerList.setAdapter(mAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				// Rows map to positions through the table: a tap on row 1 (Ajuda) sends 2, and row
				// 2 sends 8.
				mCallbacks.onNavigationDrawerItemSelected(ROW_POSITIONS[row]);
			}
		});
		return drawerList;
	}

	/**
	 * Joins the drawer to its layout and to the top bar's icon.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId names the drawer's container in the activity layout; closeDrawer and
		// openDrawer act on that view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Opening by a swipe also refreshes the labels.
				updateRows();
			}
		});
		getActivity().findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rows are refreshed before opening, so the first label is already current as
				// the drawer slides in.
				updateRows();
				mDrawerLayout.openDrawer(mFragmentContainerView);
			}
		});
		// Fills the list once during setup, so it is not empty before the first open.
		updateRows();
	}

	// The first row pairs on the product menu and reconnects on the other screens.
	private void updateRows() {
		// Clearing first always leaves exactly four rows, matching the four entries in
		// ROW_POSITIONS.
		mAdapter.clear();
		mAdapter.add(HomePageActivity.StatusSystem == 0 ? "Pareamento" : "Conectar");
		mAdapter.add("Ajuda");
		mAdapter.add("Manual de pareamento");
		mAdapter.add("Sobre");
	}
}
