/*
 * Shows a full-screen dialog in which the user picks which contacts of two groups receive a rule,
 * and returns the choice as a RuleReceiver. Unchecked contacts are kept in a black list, a map
 * from phone number to display name, and each row's check state is derived from that map when the
 * row is bound. show() loads the mobile group off the main thread and restores the group states
 * and the black list from a given receiver. The spinner, the search view, the check-all box and
 * the row boxes then all update the same adapter counts and the selected group's three-state
 * value. Done folds the group states and the black list into a new RuleReceiver; dismiss() clears
 * the lists and drops the dialog, so the next show() rebuilds every view.
 */
package com.garbera.View;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.Contact;
import com.garbera.model.ContactsProvider;
import com.garbera.model.RuleReceiver;
import com.borax12.materialdaterangepicker.TypefaceHelper;
import com.rey.material.app.Dialog;
import com.rey.material.drawable.CheckBoxDrawable3State;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.CheckBox3States;
import com.rey.material.widget.SpinnerState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsPicker {
	private static final String				TAG						= ContactsPicker.class.getSimpleName();
	private Context							mContext;
	private OnContactsSelectedListener		mContactListener;
	private List<Contact>					contacts;
	private CheckBox						mChbCheckAll;
	private ContactsPickerAdapter			contactsAdapter;
	/**
	 * Built with no looper argument, so its messages run on the thread that created the picker. It
	 * is used after the unknown group is chosen: contacts has just been cleared, so the empty-text
	 * branch runs, then the adapter is emptied and the progress dialog closed.
	 */
	private Handler							handler					= new Handler(new Handler.Callback() {

																		@Override
																		public boolean handleMessage(Message msg) {
																			if (contacts == null || contacts.size() == 0) {
																				tvEmpty.setText(R.string.no_contacts_found);
																			}
																			contactsAdapter.updateContacts(contacts);
																			DialogProgress.getInstance(mContext).dismiss();
																			return false;
																		}
																	});
	/**
	 * Null after dismiss(); show() checks it to decide whether the views must be built again.
	 */
	private Dialog							dialog;
	private TextView						tvEmpty;
	private SearchView						searchView;
	/**
	 * Shared by reference with mGroupAdapter, so state changes made here appear once
	 * notifyDataSetChanged runs. The Done handler reads indexes 0 and 1, so this list must hold
	 * the two groups added in initDialog.
	 */
	private ArrayList<Group>				groups;
	private GroupAdapter					mGroupAdapter;
	private SpinnerState					spnGroups;
	/**
	 * Check-all changes only the items the adapter holds now, which after a search is the filtered
	 * list. The group selected in the spinner then shows FILL if the whole list is left partly
	 * checked, else the check-all value.
	 */
	private CompoundButton.OnCheckedChangeListener	mCheckAllListener	= new CompoundButton.OnCheckedChangeListener() {

																			@Override
																			public void onCheckedChanged(CompoundButton buttonView,
																					boolean isChecked) {
																				contactsAdapter.setChecked(isChecked);
																				// Example: 5 distinct numbers in the list and a
																				// search leaves 2 rows; unchecking those 2 leaves 3
																				// checked, so the group shows FILL and not
																				// UNCHECKED.
																				updateSpinnerState(contactsAdapter.mCountChecked > 0 && contactsAdapter.mCountChecked < contactsAdapter.mRealSizeItem
																						? CheckBoxDrawable3State.State.FILL
																						: isChecked ? CheckBoxDrawable3State.State.CHECKED
																						: CheckBoxDrawable3State.State.UNCHECKED);
																			}
																		};
	/**
	 * Called by a row's checkbox with the aggregate state. The check-all listener is detached
	 * while its box is set, so the change is not pushed back to every row; the box shows checked
	 * only when the aggregate is CHECKED.
	 */
	private OnCheckedContactListener				checkedContactListener	= new OnCheckedContactListener() {

																			@Override
																			public void onChange(boolean isChecked,
																					CheckBoxDrawable3State.State state) {
																				updateSpinnerState(state);
																				mChbCheckAll.setOnCheckedChangeListener(null);
																				mChbCheckAll.setChecked(state == CheckBoxDrawable3State.State.CHECKED);
																				mChbCheckAll.setOnCheckedChangeListener(mCheckAllListener);
																			}
																		};

	/**
	 * Builds every view at once; the contact list stays empty until show() loads it.
	 */
	public ContactsPicker(Context context, OnContactsSelectedListener listener) {
		this.mContext = context;
		this.contacts = new ArrayList<Contact>();
		this.mContactListener = listener;
		initDialog();
	}

	/**
	 * Called from the constructor and again from show() after dismiss(). Each call inflates fresh
	 * views and a fresh adapter, resets both groups to CHECKED and replaces the references held in
	 * the fields.
	 */
	private void initDialog() {
		if (contacts == null)
			contacts = new ArrayList<Contact>();

		View view = LayoutInflater.from(mContext).inflate(R.layout.contact_picker, null, false);

		// ckeckbox check_all
		mChbCheckAll = Utils.findViewById(view, R.id.chb_cp_check_all);
		mChbCheckAll.setOnCheckedChangeListener(mCheckAllListener);

		// Setup list
		EmptyRecyclerView lvContacts = Utils.findViewById(view, R.id.lvContacts);
		lvContacts.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lvContacts.setVerticalFadingEdgeEnabled(false);
		lvContacts.setLayoutManager(new LinearLayoutManager(mContext));

		// crette and set adapter
		contactsAdapter = new ContactsPickerAdapter(checkedContactListener);
		lvContacts.setAdapter(contactsAdapter);

		// setup text empty view
		tvEmpty = Utils.findViewById(view, R.id.tvEmptyView);
		tvEmpty.setTypeface(TypefaceHelper.get(mContext, "Roboto-Medium"), Typeface.NORMAL);
		tvEmpty.setText(R.string.loading);
		// The empty view shows the loading text until a load finishes with no contacts.
		lvContacts.setEmptyView(tvEmpty);

		searchView = (SearchView) view.findViewById(R.id.search_view);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filtering runs off the main thread and replaces only the adapter's shown rows;
				// the check counts and the black list are left as they are.
				contactsAdapter.getFilter().filter(newText);
				return false;
			}
		});

		// Spinner group
		spnGroups = Utils.findViewById(view, R.id.spnGroups);
		groups = new ArrayList<Group>();
		Group groupMobile = new Group();
		groupMobile.nameGroup = mContext.getString(R.string.group_mobile);
		groupMobile.state = CheckBoxDrawable3State.State.CHECKED;
		Group groupUnKnown = new Group();
		groupUnKnown.nameGroup = mContext.getString(R.string.group_unknown);
		groupUnKnown.state = CheckBoxDrawable3State.State.CHECKED;
		groups.add(groupMobile);
		groups.add(groupUnKnown);
		mGroupAdapter = new GroupAdapter(groups);
		spnGroups.setAdapter(mGroupAdapter);

		dialog = new Dialog(mContext, R.style.Custom_Material_App_Dialog_Light);
		dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setPaddingHorizontal(8);
		dialog.setPaddingVertical(4);
		dialog.setCanceledOnTouchOutside(false);
		dialog.showDividerTop(true);
		dialog.setTitle(mContext.getString(R.string.rule_receiver_title).toUpperCase());
		dialog.setTitleGravity(Gravity.CENTER);
		dialog.setContentView(view);
		dialog.negativeAction(mContext.getString(R.string.cancel));
		dialog.negativeActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reports only onCancel; dismiss() then clears the lists and the black
				// list.
				mContactListener.onCancel();
				dismiss();
			}
		});
		dialog.positiveAction(mContext.getString(R.string.done));
		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContactListener != null) {
					RuleReceiver ruleReceiver = new RuleReceiver();
					ruleReceiver.nameDisplay = "";
					ruleReceiver.mapGroupState = new HashMap<String, String>();
					for (Group g : groups) {
						ruleReceiver.mapGroupState.put(g.nameGroup, g.state.toString());
					}
					// Both groups CHECKED means no exclusions: the text is the all string and no
					// black list is copied.
					if (groups.get(0).state == CheckBoxDrawable3State.State.CHECKED
							&& groups.get(1).state == CheckBoxDrawable3State.State.CHECKED) {
						ruleReceiver.nameDisplay = v.getContext().getString(R.string.all);
					} else {
						// Otherwise each group that is not UNCHECKED (so CHECKED or FILL) adds its
						// name and ", ". Example: first group FILL and second UNCHECKED gives
						// "<first>, ", and cutting the last two characters leaves "<first>".
						for (Group g : groups) {
							if (g.state == CheckBoxDrawable3State.State.UNCHECKED)
								continue;
							ruleReceiver.nameDisplay += g.nameGroup + ", ";
						}
						// Every group UNCHECKED leaves the text empty, so the none_reply string is
						// used and no black list is copied.
						if (TextUtils.isEmpty(ruleReceiver.nameDisplay)) {
							ruleReceiver.nameDisplay = mContext.getString(R.string.none_reply);
						} else {
							// get black list
							ruleReceiver.blackList = new HashMap<String, String>(contactsAdapter.getBlackListContact());
							ruleReceiver.nameDisplay = ruleReceiver.nameDisplay.substring(0,
									ruleReceiver.nameDisplay.length() - 2);
						}
					}
					mContactListener.onChanged(ruleReceiver);
				}
				dismiss();
			}
		});
	}

	/**
	 * Sets the three-state value of the group selected in the spinner, and redraws the spinner
	 * only when the value changes.
	 */
	private void updateSpinnerState(CheckBoxDrawable3State.State state) {
		int pos = spnGroups.getSelectedItemPosition();
		if (groups.get(pos).state != state) {
			groups.get(pos).state = state;
			mGroupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * receiver may be null, meaning a new rule: every group starts CHECKED with no exclusions.
	 */
	public void show(final RuleReceiver receiver) {
		// dismiss() drops the dialog, so a later show() builds it again.
		if (dialog == null)
			initDialog();
		tvEmpty.setText(R.string.loading);
		// Each selection collapses the search, sets the check-all box from the group's stored
		// state without firing its listener, and reloads the list for that group.
		spnGroups.setOnItemSelectedListener(new SpinnerState.OnItemSelectedListener() {

			@Override
			public void onItemSelected(SpinnerState parent, View view, int position, long id) {
				searchView.onActionViewCollapsed();
				final Group group = groups.get(position);
				// set UI
				mChbCheckAll.setOnCheckedChangeListener(null);
				mChbCheckAll.setChecked(group.state == CheckBoxDrawable3State.State.CHECKED);
				mChbCheckAll.setOnCheckedChangeListener(mCheckAllListener);
				// Matched by exact name. The unknown group has nothing to query, so the list is
				// emptied through handler instead of a background load.
				if (group.nameGroup.compareTo(spnGroups.getContext().getString(R.string.group_unknown)) == 0) {
					contacts.clear();
					tvEmpty.setText(R.string.group_unknown_msg);
					handler.sendEmptyMessage(0);
				} else {
					DialogProgress.getInstance(mContext).show();
					AsyncTask<String, Void, List<Contact>> getContacts = new AsyncTask<String, Void, List<Contact>>() {
						@Override
						protected List<Contact> doInBackground(String... params) {
							// Queries the picked group by its display name; in onPostExecute a
							// null result keeps the previous contacts.
							return ContactsProvider.getContactByGroup(mContext, params[0]);
						}

						@Override
						protected void onPostExecute(List<Contact> result) {
							if (result != null)
								contacts = new ArrayList<Contact>(result);
							if (result == null || result.size() == 0)
								tvEmpty.setText(R.string.no_contacts_found);
							contactsAdapter.updateContacts(contacts);
							DialogProgress.getInstance(mContext).dismiss();
						}
					};
					getContacts.execute(new String[] { group.nameGroup });
				}
			}
		});

		// The initial load always queries the mobile group, whichever group was selected before.
		AsyncTask<String, Void, List<Contact>> getContacts = new AsyncTask<String, Void, List<Contact>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<Contact> doInBackground(String... params) {
				return ContactsProvider.getContactByGroup(mContext, params[0]);
			}

			@Override
			protected void onPostExecute(List<Contact> result) {
				if (result != null)
					contacts = new ArrayList<Contact>(result);
				if (result == null || result.size() == 0)
					tvEmpty.setText(R.string.no_contacts_found);

				if (receiver != null) {
					if (receiver.blackList != null)
						contactsAdapter.setMapBlackList(receiver.blackList);
					contactsAdapter.updateContacts(contacts);
					if (receiver.mapGroupState != null) {
						for (int i = 0; i < groups.size(); i++) {
							Group g = groups.get(i);
							if (receiver.mapGroupState.containsKey(g.nameGroup))
								g.state = CheckBoxDrawable3State.State.valueOf(receiver.mapGroupState.get(g.nameGroup));
							// Only the mobile group drives the check-all box, since its contacts
							// are the ones loaded. If it was saved UNCHECKED, every loaded contact
							// is added to the black list.
							if (g.nameGroup.compareToIgnoreCase(mContext.getString(R.string.group_mobile)) == 0) {
								mChbCheckAll.setOnCheckedChangeListener(null);
								mChbCheckAll.setCheckedImmediately(g.state == CheckBoxDrawable3State.State.CHECKED);
								mChbCheckAll.setOnCheckedChangeListener(mCheckAllListener);
								if (g.state == CheckBoxDrawable3State.State.UNCHECKED)
									contactsAdapter.setMapBlackListFromContacts();
							}
						}

					}
				} else {
					for (int i = 0; i < groups.size(); i++)
						groups.get(i).state = CheckBoxDrawable3State.State.CHECKED;
					mChbCheckAll.setOnCheckedChangeListener(null);
					mChbCheckAll.setChecked(true);
					mChbCheckAll.setOnCheckedChangeListener(mCheckAllListener);
					contactsAdapter.updateContacts(contacts);
				}
				// Selects the first group, the mobile one, so the spinner matches the list just
				// loaded.
				spnGroups.setSelection(0);

				DialogProgress.getInstance(mContext).dismiss();
			}
		};
		getContacts.execute(new String[] { mContext.getString(R.string.group_mobile) });
		// The dialog appears at once; the list shows the loading text until onPostExecute runs.
		dialog.show();
	}

	/**
	 * Nulls dialog after closing it so the next show() calls initDialog.
	 */
	public void dismiss() {
		contacts.clear();
		// After an empty search mItems is the contacts list itself, so both clears may act on one
		// list.
		contactsAdapter.mItems.clear();
		contactsAdapter.mMapBlackList.clear();
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}

	/**
	 * A tap anywhere on the row clicks the checkbox, so the listener set in onBindViewHolder
	 * handles both kinds of tap.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		CheckBox	chbChecked;
		TextView	tvName, tvNumber;

		ViewHolder(View v) {
			super(v);
			chbChecked = Utils.findViewById(v, R.id.chb_cp_checked);
			tvName = Utils.findViewById(v, R.id.tv_cp_name);
			tvNumber = Utils.findViewById(v, R.id.tv_cp_no);

			itemView.setOnClickListener(this);
		}

		void bind(Contact contact) {
			tvNumber.setText(contact.phoneNo);
			tvName.setText(contact.displayName);
			// Sets the box without its animation.
			chbChecked.setCheckedImmediately(contact.checked);
		}

		@Override
		public void onClick(View v) {
			chbChecked.performClick();
		}
	}

	/**
	 * Keeps two counts over distinct phone numbers: mRealSizeItem, how many the full list has, and
	 * mCountChecked, how many are not black-listed. The shown rows (mItems) may be a filtered
	 * subset, but the black list is keyed by phone number over all contacts, so two rows sharing a
	 * number show the same check state once rebound.
	 */
	private class ContactsPickerAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {
		private int	mCountChecked		= 0;
		private int	mRealSizeItem;

		private List<Contact>									mItems;
		private HashMap<String, String>							mMapBlackList;
		private OnCheckedContactListener						mOnCheckedContactListener;
	    /**
	     * Compares display names only, ignoring case.
	     */
	    private Comparator<Contact> sortByName = new Comparator<Contact>() {

	        @Override
	        public int compare(final Contact object1, final Contact object2) {
	            return object1.displayName.compareToIgnoreCase(object2.displayName);
	        }
	    };

		ContactsPickerAdapter(OnCheckedContactListener listener) {
			mItems = new ArrayList<Contact>();
			mOnCheckedContactListener = listener;
			mMapBlackList = new HashMap<String, String>();
		}

		HashMap<String, String> getBlackListContact() {
			return mMapBlackList;
		}

		/**
		 * Copies the list, so later changes to contacts do not reach the rows. Example: numbers
		 * 111, 111 and 222, with 222 black-listed, give mRealSizeItem 2 and mCountChecked 1. The
		 * rows are then sorted by name.
		 */
		void updateContacts(List<Contact> contacts) {
			if (contacts == null)
				mItems = new ArrayList<Contact>();
			else 
				mItems = new ArrayList<Contact>(contacts);
			if (mItems.size() > 0) {
				mRealSizeItem = getRealSizeItem();
				mCountChecked = mRealSizeItem - mMapBlackList.size();
				sort();
			} else {
				mRealSizeItem = 0;
				mCountChecked = 0;
			}
			notifyDataSetChanged();
		}

		private void sort() {
			/* sort by display name, ignoring case */
			Collections.sort(mItems, sortByName);
		}

		/**
		 * Counts the distinct phone numbers among the rows held now, so under a search it covers
		 * only the filtered rows.
		 */
		int getRealSizeItem() {
			int realSize = mItems == null ? 0 : mItems.size();
			if (realSize > 0) {
				List<String> numbers = new ArrayList<String>();
				for (Contact c : mItems) {
					if (!numbers.contains(c.phoneNo))
						numbers.add(c.phoneNo);
				}
				realSize = numbers.size();
				numbers.clear();
			}
			return realSize;
		}

		/**
		 * Copies the map so later checks do not change the caller's map; the count taken here is
		 * recomputed when updateContacts runs.
		 */
		void setMapBlackList(HashMap<String, String> blacklist) {
			if (blacklist != null)
				mMapBlackList = new HashMap<String, String>(blacklist);
			else
				mMapBlackList = new HashMap<String, String>();
			mCountChecked = getRealSizeItem() - mMapBlackList.size();
			notifyDataSetChanged();
		}

		/**
		 * Black-lists every held row, keeping entries already present, and sets the checked count
		 * to zero.
		 */
		void setMapBlackListFromContacts() {
			if (mMapBlackList == null)
				mMapBlackList = new HashMap<String, String>();
			mCountChecked = 0;
			for (Contact contact : mItems) {
				if (!mMapBlackList.containsKey(contact.phoneNo)) {
					mMapBlackList.put(contact.phoneNo, contact.displayName);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Changes only the rows held now. Under a search the count is then taken over the whole
		 * list, as updateContacts does.
		 */
		public void setChecked(boolean isChecked) {
			// Checking removes each held number from the black list; unchecking adds it with its
			// display name.
			if (isChecked) {
				mCountChecked = getRealSizeItem();
				for (Contact c : mItems) {
					mMapBlackList.remove(c.phoneNo);
				}
			} else {
				mCountChecked = 0;
				for (Contact c : mItems)
					mMapBlackList.put(c.phoneNo, c.displayName);
			}
			if (mItems.size() < contacts.size())
				mCountChecked = mRealSizeItem - mMapBlackList.size();
			notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final Contact contact = mItems.get(position);
			// The check state always comes from the black list, not from an earlier bind.
			contact.checked = !mMapBlackList.containsKey(contact.phoneNo);

			// Set data
			holder.chbChecked.setOnCheckedChangeListener(null);
			// The recycled holder's old listener was cleared just above, so binding does not count
			// as a toggle of another contact.
			holder.bind(contact);
			holder.chbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					contact.checked = isChecked;
					// check or uncheck contact
					if (isChecked) {
						// The count rises only when the number was actually black-listed and stays
						// at most mRealSizeItem. Likewise it falls only when the number is newly
						// added, and never below zero.
						if (mMapBlackList.remove(contact.phoneNo) != null) if (mCountChecked < mRealSizeItem) mCountChecked++;
					} else if (!mMapBlackList.containsKey(contact.phoneNo)) {
						mMapBlackList.put(contact.phoneNo, contact.displayName);
						if (mCountChecked > 0) mCountChecked--;
					}
					Log.e(TAG, "onCheckedChanged: " + mCountChecked);
					// Example: mRealSizeItem 3 and mCountChecked 2; checking the third row gives 3
					// and reports CHECKED. Unchecking one of three gives 2 and reports FILL.
					// Reaching 0 reports UNCHECKED.
					if (mOnCheckedContactListener != null)
						if (mCountChecked <= 0) {
							mCountChecked = 0;
							mOnCheckedContactListener.onChange(isChecked, CheckBoxDrawable3State.State.UNCHECKED);
						} else {
							CheckBoxDrawable3State.State state = mCountChecked >= mRealSizeItem
									? CheckBoxDrawable3State.State.CHECKED : CheckBoxDrawable3State.State.FILL;
							mOnCheckedContactListener.onChange(isChecked, state);
						}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		@Override
		public Filter getFilter() {
			return contactFilter;
		}

		/**
		 * performFiltering runs on a worker thread and publishResults on the main thread, as
		 * android.widget.Filter does.
		 */
		Filter	contactFilter	= new Filter() {

								@Override
								protected FilterResults performFiltering(CharSequence constraint) {
									FilterResults results = new FilterResults();
									List<Contact> values = new ArrayList<Contact>();
									// An empty query returns the contacts list itself, not a copy,
									// so the shown rows and contacts become one list.
									if (TextUtils.isEmpty(constraint)){
										values = contacts;
									}
									else {
										String s = constraint.toString().toLowerCase();
										for (Contact c : contacts) {
											// && binds tighter than ||, so a contact matches on
											// its lowercased name, or on a non-empty phoneNo or
											// normalizedPhone that contains the lowercased query.
											// Example: "Ann" becomes "ann" and matches the name
											// "Joanna".
											if (c.displayName.toLowerCase().contains(s) || !TextUtils.isEmpty(c.phoneNo)
													&& c.phoneNo.contains(s) || !TextUtils.isEmpty(c.normalizedPhone)
													&& c.normalizedPhone.contains(s)){
												values.add(c);
											}
										}
									}

									results.values = values;
									results.count = values.size();
									return results;
								}

								@Override
								protected void publishResults(CharSequence constraint, FilterResults results) {
									// Replaces only the shown rows; the counts and the black list
									// are untouched, so checks on hidden rows remain.
									mItems = (List<Contact>) results.values;
									notifyDataSetChanged();
								}
							};
	}
	
	/**
	 * One spinner entry: a group name and its three-state value, UNCHECKED until set.
	 */
	private static class Group {
		String						nameGroup;
		CheckBoxDrawable3State.State	state	= CheckBoxDrawable3State.State.UNCHECKED;
	}

	/**
	 * Each getView inflates a new row showing the group's name and three-state box. It reads the
	 * list it was given, so changes made to groups appear after notifyDataSetChanged.
	 */
	private static class GroupAdapter extends BaseAdapter {
		private List<Group>	items;

		GroupAdapter(List<Group> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Group getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Updates the first group whose name matches exactly and redraws; nothing happens if no
		 * name matches.
		 */
		public void setState(String groupName, CheckBoxDrawable3State.State state) {

			for (Group g : items) {
				if (g.nameGroup.compareTo(groupName) == 0) {
					g.state = state;
					notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups, parent, false);
			Group group = items.get(position);

			TextView tvGroupName = Utils.findViewById(view, R.id.tv_group_name);
			tvGroupName.setText(group.nameGroup);

			CheckBox3States chbGroup = Utils.findViewById(view, R.id.chb_group_selected);
			chbGroup.setChecked(group.state);
			return view;
		}
	}

	/**
	 * Receives each row toggle together with the aggregate state: CHECKED, FILL or UNCHECKED.
	 */
	interface OnCheckedContactListener {
		void onChange(boolean isChecked, CheckBoxDrawable3State.State state);
	}

	/**
	 * onChanged gets the RuleReceiver built on Done; onCancel runs on Cancel. Both are followed by
	 * dismiss().
	 */
	public interface OnContactsSelectedListener {
		void onChanged(RuleReceiver ruleReceiver);

		void onCancel();
	}
}
