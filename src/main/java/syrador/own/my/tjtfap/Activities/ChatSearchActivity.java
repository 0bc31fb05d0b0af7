/*
 * Filters chats by the other participant's name as the user types. The chats and their list of
 * keys come from the starting intent and fill the adapter at once. Each text change trims and
 * lowercases the query and calls search, which either restores the full list or hands a matching
 * chat to the adapter. The back button finishes through supportFinishAfterTransition, so any
 * shared-element transition runs in reverse.
 */
package syrador.own.my.tjtfap.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import syrador.own.my.tjtfap.Adapter.ChatSearchAdapter;
import syrador.own.my.tjtfap.Objects.Chat;
import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;

import java.util.ArrayList;

/**
 * Finds a chat by the other person's name among the chats handed over by the chat tab ("chats",
 * with their keys in "ids"); an empty field shows them all.
 */
public class ChatSearchActivity extends AppCompatActivity {

    private ArrayList<Chat> chats;
    private ArrayList<String> ids;
    private ChatSearchAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        // Both lists are read once here, and search filters these same lists on every keystroke.
        chats = getIntent().getParcelableArrayListExtra("chats");
        ids = getIntent().getStringArrayListExtra("ids");
        adapter = new ChatSearchAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.chat_search_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.restore(chats);
        ((EditText) findViewById(R.id.chat_search_edittext)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming and lowercasing here let search match a lowercased name with a plain
                // contains.
                search(s.toString().trim().toLowerCase());
            }
        });
        findViewById(R.id.chat_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    private void search(String name) {
        // An empty query shows every chat again, the same list shown on start.
        if (name.isEmpty()) {
            adapter.restore(chats);
            return;
        }
        for (Chat chat : chats) {
            // The other person is the sender when the current user is the receiver, and the
            // receiver otherwise; for example, a chat whose receiver id equals Constants.user_id
            // is matched on its sender name.
            String other = chat.getReceiver_id().equals(Constants.user_id) ? chat.getSender_name() : chat.getReceiver_name();
            // A chat qualifies only if its key is in ids and the name contains the query anywhere;
            // for example, the query "an" matches "Anna" and "Dan".
            if (ids.contains(chat.getKey()) && other.toLowerCase().contains(name)) {
                adapter.addSearchedItems(chat);
                return;
            }
        }
        // When no chat qualifies the adapter gets an empty list, so nothing is shown.
        adapter.restore(new ArrayList<Chat>());
    }
}
