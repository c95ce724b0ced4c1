/*
 * Lists preflight accounts and their publications in a grid with pull-to-refresh. The fragment
 * takes its accounts from PreflightModel when constructed and listens to the model's
 * account-list-refreshed signal while resumed. Each time the signal fires, it rebuilds a flat item
 * list and a new PreflightProjectsAdapter on the UI thread. Swiping, and resuming while signed in,
 * both ask the model to refresh, and the spinner stops when the signal arrives. Account and error
 * rows span every column; publications take one column each.
 */
package com.cytaza.android2.preflightview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PreflightProjectsFragment extends Fragment {

	/**
	 * Injection in the constructor makes _preflightModel available for the first account snapshot,
	 * which may be null or empty.
	 */
	public PreflightProjectsFragment() {
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_accounts = _preflightModel.getAccounts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int columns = getResources().getInteger(R.integer.preflight_projects_columns);

		_swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_preflight_projects, container, false);
		_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				_preflightModel.refreshAccounts();
			}
		});

		_projectsView = (RecyclerView) _swipeRefreshLayout.findViewById(R.id.preflight_projects);
		_projectsLayoutManager = new GridLayoutManager(getActivity(), columns);

		// The lookup reads whatever adapter showProjectView last set. With 3 columns, an account
		// header takes all 3 spans and three publications share one row.
		GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (_projectsAdapter.getItemViewType(position)) {
					case 1:
						// Project
						return 1;
					default:
						// Accounts and errors
						return columns;
				}
			}
		};
		// Span sizes depend only on item type, so cached span indexes spare recomputing them from
		// position 0.
		spanSizeLookup.setSpanIndexCacheEnabled(true);
		_projectsLayoutManager.setSpanSizeLookup(spanSizeLookup);
		_projectsView.setLayoutManager(_projectsLayoutManager);
		_projectsView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.preflight_projects_item_offset));

		// The list is shown at once only when the constructor's snapshot has accounts. Otherwise
		// the grid stays empty until the signal arrives, which is the only time a NoAccountsError
		// row can appear.
		if (_accounts != null && !_accounts.isEmpty()) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProjectView();
				}
			});
		}

		return _swipeRefreshLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
			_preflightModel.refreshAccounts();
		}

		// The handler is registered only between onResume and onPause, so refreshes that complete
		// while the fragment is paused do not update the list.
		_preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
	}

	@Override
	public void onPause() {
		super.onPause();

		_preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
	}

	private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
		@Override
		public void onDispatch(final List<MasterAccount> accountList) {
			// The new list replaces the snapshot and stops the spinner, whether the refresh came
			// from a swipe or from onResume.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_accounts = accountList;

					showProjectView();
					_swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
	};

	/**
	 * Each account is followed by its publications, or by one NoProjectsError if it has none; null
	 * or empty accounts give a single NoAccountsError. For example, account A with two
	 * publications and account B with none give [A, p1, p2, B, NoProjectsError].
	 */
	private void showProjectView() {
		List<Object> items = new ArrayList<Object>();

		if (_accounts != null && !_accounts.isEmpty()) {
			for (MasterAccount account : _accounts) {
				items.add(account);

				if (account.getPublications().isEmpty()) {
					items.add(new PreflightProjectsAdapter.NoProjectsError());
				} else {
					items.addAll(account.getPublications());
				}
			}
		} else {
			items.add(new PreflightProjectsAdapter.NoAccountsError());
		}

		// A new adapter is built every time. The first is set; later ones are swapped with false,
		// which keeps the existing holders and lets the new adapter rebind them. This works
		// because the view type codes are the same in every adapter.
		if (_projectsAdapter == null) {
			_projectsAdapter = new PreflightProjectsAdapter(getActivity(), items);
			_projectsView.setAdapter(_projectsAdapter);
		} else {
			_projectsAdapter = new PreflightProjectsAdapter(getActivity(), items);
			_projectsView.swapAdapter(_projectsAdapter, false);
		}
	}

	/**
	 * Puts the same pixel inset on all four sides of each item, so neighbouring items end up twice
	 * the offset apart.
	 */
	private static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
		private int mItemOffset;

		public ItemOffsetDecoration(int itemOffset) {
			mItemOffset = itemOffset;
		}

		public ItemOffsetDecoration(Context context, int itemOffsetId) {
			// Turns the dimension resource into whole pixels.
			this(context.getResources().getDimensionPixelSize(itemOffsetId));
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
		}
	}

	@Inject ThreadUtils _threadUtils;
	@Inject PreflightModel _preflightModel;

	/**
	 * Starts as the constructor's snapshot; afterwards only the refreshed handler replaces it, on
	 * the UI thread.
	 */
	private List<MasterAccount> _accounts = null;
	private RecyclerView _projectsView = null;
	private RecyclerView.Adapter _projectsAdapter = null;
	private GridLayoutManager _projectsLayoutManager = null;
	private SwipeRefreshLayout _swipeRefreshLayout = null;
}
