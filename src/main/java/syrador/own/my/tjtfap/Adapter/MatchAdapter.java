/*
 * Shows the signed-in user's matches as image rows, where a tap opens a chat and a long press
 * blocks the other user. onBindViewHolder wires both listeners for each row, using the Match at
 * that position: a tap passes the other user's id to MessageActivity, and a long press shows the
 * block dialog, whose choice calls blockuser. blockuser reads the "match" node once from Firebase,
 * drops the match from the shared list, refreshes the rows and deletes the matching database
 * children. Each bind also reads the "block" node and appends the results to blocks. The
 * constructor reads the current uid, so a user must be signed in before the adapter is built.
 */
package syrador.own.my.tjtfap.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import syrador.own.my.tjtfap.Activities.MessageActivity;
import syrador.own.my.tjtfap.Objects.Block;
import syrador.own.my.tjtfap.Objects.Match;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.DialogUtils;
import syrador.own.my.tjtfap.Utils.FirebaseUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MatchAdapter extends RecyclerView.Adapter{
    /**
     * Held by reference from the caller, since blockuser removes entries from it and so changes
     * the caller's list too.
     */
    private ArrayList<Match> matches;
    private FirebaseUtils utils;
    /**
     * Filled by getBlocks with the "block" children whose "block" field equals the current uid.
     */
    private ArrayList<Block> blocks = new ArrayList<>();
    private DialogUtils dialogUtils;
    private Context context;
    /**
     * Uid of the signed-in user, read once here and compared with each match's two ids on a tap.
     */
    private String user_id;
    private static final String TAG = "MatchAdapter";

    public MatchAdapter(Context context, ArrayList<Match> matches){
        this.context = context;
        this.matches = matches;
        utils = new FirebaseUtils(context);
        dialogUtils = new DialogUtils(context);
        // getCurrentUser() returns null when no one is signed in, which would make this call
        // throw.
        user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Every row gets the default type, so onCreateViewHolder ignores its int and always builds a
     * ViewHolder.
     */
    @Override
    public int getItemViewType(final int position){
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position){
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        // Inflated with no parent, so the item layout's root gets no layout params from the
        // RecyclerView.
        View view = View.inflate(context, R.layout.item_match, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Captured as final so both listeners act on the Match bound here, not on whatever later
        // sits at this position.
        final Match match = matches.get(position);
        // Runs a fresh one-shot query on every bind and appends its results to blocks without
        // clearing the list first.
        getBlocks();
        viewHolder.imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Checked at tap time, because blockuser may have emptied the list after this row
                // was bound.
                if(matches.size() != 0){
                    Intent intent = new Intent(context, MessageActivity.class);
                    // Passes the other participant: with matcher "A", matchee "B" and current user
                    // "B", the extra is "A". If the user is on neither side, no extra is set but
                    // the activity still starts.
                    if(match.getMatchee_id().equals(user_id)){
                        intent.putExtra("user_id", match.getMatcher_id());
                    }else if(match.getMatcher_id().equals(user_id)){
                        intent.putExtra("user_id", match.getMatchee_id());
                    }
                    context.startActivity(intent);
                }
            }
        });
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){
                if(matches.size() != 0){
                    // The dialog comes from DialogUtils, and this listener receives the chosen
                    // item's index as which.
                    dialogUtils.blockuser(new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Index 0 and index 1 both block the match and dismiss the dialog, and
                            // any other index does nothing here.
                            switch(which){
                                case 0:
                                    blockuser(match);
                                    dialog.dismiss();
                                    break;

                                case 1:
                                    blockuser(match);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Blocks the other side of the match: the query filters "match" on the other user's id, and
     * the matched children that pair the two users are then removed.
     */
    void blockuser(final Match match){
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // The branch depends on which side of the match the current user is on, and nothing
        // happens if the user is on neither side.
        if(match.getMatchee_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            // Here the current user is the matchee, so the query selects "match" children whose
            // matcher_id is the other user, and the read fires once.
            reference.child("match").orderByChild("matcher_id").equalTo(match.getMatcher_id()).addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onDataChange(DataSnapshot snapshot){
                    Log.d(TAG, "onDataChange: first loop deleting thread");
                    if(snapshot.exists()){
                        for (Iterator<Match> iterator = matches.iterator(); iterator.hasNext();){
                            Match m = iterator.next();
                            // Only confirms that some entry in the list shares this match's
                            // matchee, and the first such entry triggers the removal.
                            if(m.getMatchee_id().equals(match.getMatchee_id())){
                                // Removes the match object itself, not the entry m, and refreshes
                                // the rows.
                                matches.remove(match);
                                notifyDataSetChanged();
                                // Given the matcher's id, which is the other user in this branch.
                                utils.BlockeUser(match.getMatcher_id());
                                // Only the children whose matchee is this match's matchee go.
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    if (match.getMatchee_id().equals(child.child("matchee_id").getValue())) {
                                        child.getRef().removeValue();
                                    }
                                }
                                // the list was modified, so the iterator can't be used any further
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error){
                    // A failed read is only logged, and the list and database stay as they were.
                    Log.e(TAG, "onCancelled: Error" + error.toException().getMessage(), error.toException().getCause());
                }
            });
        }else if(match.getMatcher_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            // Mirror case where the current user is the matcher: the query filters on the other
            // user's matchee_id, and later only children whose matcher_id is this match's matcher
            // are removed.
            reference.child("match").orderByChild("matchee_id").equalTo(match.getMatchee_id()).addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onDataChange(DataSnapshot snapshot){
                    Log.d(TAG, "onDataChange: second loop deleting thread");
                    if(snapshot.exists()){
                        Log.d(TAG, "onDataChange: snapshot found");
                        for (Iterator<Match> iterator = matches.iterator(); iterator.hasNext();){
                            Match m = iterator.next();
                            if(m.getMatchee_id().equals(match.getMatchee_id())){
                                matches.remove(match);
                                notifyDataSetChanged();
                                // Here the other user is the matchee, so that id is passed.
                                utils.BlockeUser(match.getMatchee_id());
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    if (match.getMatcher_id().equals(child.child("matcher_id").getValue())) {
                                        child.getRef().removeValue();
                                    }
                                }
                                // the list was modified, so the iterator can't be used any further
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError e){
                    // A failed read is dropped without logging, unlike the first branch.
                    return;
                }
            });
        }
    }

    private void getBlocks(){
        // Results arrive asynchronously, after onBindViewHolder has already returned.
        FirebaseDatabase.getInstance().getReference().child("block").orderByChild("block").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot snapshot){
                // Each matched child is one Block.
                for (DataSnapshot child : snapshot.getChildren()) {
                    blocks.add(child.getValue(Block.class));
                }
            }

            // A failed read leaves blocks unchanged.
            @Override
            public void onCancelled(DatabaseError error){

            }
        });
    }

    @Override
    public int getItemCount(){
        return matches != null ? matches.size() : 5;
    }

    /**
     * Holds the single image view that carries both the tap listener and the long-press listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;

        public ViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.item_match_imageview);
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder{
        ImageView imageView;

        public EmptyHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.item_match_imageview);
        }
    }

}
