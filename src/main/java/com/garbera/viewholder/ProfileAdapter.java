/*
 * Binds profile records from a Firebase query to RecyclerView rows and supports deleting profiles
 * with a later undo or confirmation. Subclasses fill each row through populateViewHolder, and this
 * class then switches the row between its normal and delete-selection layout according to
 * optionDelete. deleteItem and deleteItems read profiles under databaseReference, keep a copy of
 * each in mapItemToRestore keyed by id, and remove them. Afterwards, restoreItems writes the
 * copies back or confirmDelItem removes their profilesActive entries; both empty the map. The
 * reads complete asynchronously, so a confirm or restore made before they finish finds fewer
 * copies.
 */
package com.garbera.viewholder;

import android.util.Log;

import com.garbera.R;
import com.garbera.model.Profile;
import com.garbera.purchase.Subscriber;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public abstract class ProfileAdapter extends FirebaseRecyclerAdapter<Profile, ProfileViewHolder> {
    private static final String TAG = ProfileAdapter.class.getSimpleName();
    Query query;
    DatabaseReference databaseReference;
    /**
     * Copies of deleted profiles awaiting restore or confirmation, shared by both delete paths.
     */
    private Map<String, Profile> mapItemToRestore;
    private boolean optionDelete;

    public ProfileAdapter(DatabaseReference ref, Query query) {
        super(Profile.class, R.layout.item_profile, ProfileViewHolder.class, query);
        this.query = query;
        this.databaseReference = ref;
        mapItemToRestore = new HashMap<>();
    }

    public boolean isOptionDelete() {
        return optionDelete;
    }

    public void setOptionDelete(boolean optionDelete) {
        // Redraws only on an actual change, since every row's layout depends on this flag.
        if (this.optionDelete != optionDelete) {
            this.optionDelete = optionDelete;
            notifyDataSetChanged();
        }
    }

    @Override
    protected Profile parseSnapshot(DataSnapshot snapshot) {
        return snapshot.getValue(Profile.class);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder viewHolder, int position) {
        // The delete-mode swap runs after populateViewHolder, so it overrides any visibility the
        // subclass set on the menu, switch and checkbox.
        final Profile model = getItem(position);
        populateViewHolder(viewHolder, model, position);
        viewHolder.swapViewDelete(optionDelete, model.selected);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void deleteItem(String key) {
        if (mapItemToRestore == null) {
            mapItemToRestore = new HashMap<>();
        }

        // One-shot read: the profile is copied before removal so restoreItems can write it back.
        // pId is set from the snapshot key so the copy knows where it belongs.
        databaseReference.child("profiles").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile tmpToRestore = dataSnapshot.getValue(Profile.class);
                tmpToRestore.pId = dataSnapshot.getKey();
                mapItemToRestore.put(tmpToRestore.pId, tmpToRestore);
                dataSnapshot.getRef().removeValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void deleteItems(final DeleteNotify deleteNotify) {
        if (mapItemToRestore == null) {
            mapItemToRestore = new HashMap<>();
        }

        // Targets every profile whose selected field is true; the callback reports whether any
        // matched before any removal is issued.
        databaseReference.child("profiles").orderByChild("selected").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (deleteNotify != null) {
                    deleteNotify.hasDelete(dataSnapshot.getChildrenCount() > 0L);
                }
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    Profile tmpToRestore = d.getValue(Profile.class);
                    tmpToRestore.pId = d.getKey();
                    mapItemToRestore.put(tmpToRestore.pId, tmpToRestore);
                    // release the active slot if this profile held it
                    if (Subscriber.getInstance().getProfileConfig().activedProfile.compareTo(tmpToRestore.pId) == 0) {
                        Subscriber.getInstance().getProfileConfig().activedProfile = "";
                    }
                    d.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getDetails());
            }
        });
    }

    /**
     * Finalises pending deletions: drops the profilesActive entry for each stashed id, then
     * forgets the copies so they can no longer be restored.
     */
    public void confirmDelItem() {
        if (mapItemToRestore != null) {
            for (String key : mapItemToRestore.keySet()
                    ) {
                databaseReference.child("profilesActive").child(key).removeValue();
            }
            mapItemToRestore.clear();
        }
    }

    /**
     * Undoes pending deletions by writing each copy back under profiles via toMap and re-adding
     * profilesActive true for active ones, then empties the map. Example: two stashed profiles,
     * one of them active, cause three writes.
     */
    public void restoreItems() {
        if (mapItemToRestore != null) {
            for (String key : mapItemToRestore.keySet()) {
                Profile p = mapItemToRestore.get(key);
                databaseReference.child("profiles").child(p.pId).setValue(p.toMap());
                if (p.active) {
                    databaseReference.child("profilesActive").child(p.pId).setValue(true);
                }
            }
            mapItemToRestore.clear();
        }
    }

    @Override
    protected abstract void populateViewHolder(ProfileViewHolder viewHolder, Profile model, int position);

    /**
     * Receives true when the selected-profile query matched at least one record.
     */
    public interface DeleteNotify {
        void hasDelete(boolean has);
    }
}
