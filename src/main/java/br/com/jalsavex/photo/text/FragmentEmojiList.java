/*
 * Shows one page of emoji in an eight-column grid. newInstance puts a copy of the emoji list into
 * the fragment arguments and hands the choose listener to the constructor; onCreateView then
 * builds a new EmojiItemListAdapter, submits the list read back from the arguments and attaches
 * the listener before setting the adapter on the RecyclerView.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.uiview.Emoji;

import java.util.ArrayList;
import java.util.List;

public class FragmentEmojiList extends Fragment {

    public static final String KEY_EMOJI_LIST = "emoji_list";

    private EmojiItemListAdapter emojiItemListAdapter;

    /**
     * Held only in this field and not in the arguments, so a fragment recreated through the
     * no-argument constructor has none and its taps are ignored.
     */
    private EmojiItemListAdapter.OnChooseEmojiListener chooseEmojiListener;

    public FragmentEmojiList(EmojiItemListAdapter.OnChooseEmojiListener chooseEmojiListener){
        this.chooseEmojiListener = chooseEmojiListener;
    }

    public FragmentEmojiList(){
    }

    public static FragmentEmojiList newInstance( List<Emoji> emojiList, EmojiItemListAdapter.OnChooseEmojiListener chooseEmojiListener){

        FragmentEmojiList f = new FragmentEmojiList(chooseEmojiListener);

        Bundle args = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the given list is copied into one before
        // it goes into the Bundle.
        args.putParcelableArrayList(KEY_EMOJI_LIST, new ArrayList(emojiList));
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emoji_list, container, false);

        // A new adapter is made on each view creation, so any listener set earlier on an old
        // adapter is not carried over; the one below is applied again.
        emojiItemListAdapter = new EmojiItemListAdapter();

        RecyclerView recyclerView = view.findViewById(R.id.rv_emoji);
        recyclerView.setHasFixedSize(true);

        // manage GridLayoutManager
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(requireContext() , 8);
        recyclerView.setLayoutManager (mGridLayoutManager);

        // Without arguments the adapter gets no list and the grid stays empty.
        if (getArguments() != null) {
            List<Emoji> emojiList = getArguments().getParcelableArrayList(KEY_EMOJI_LIST);
            emojiItemListAdapter.submitList(emojiList);
        }

        if(chooseEmojiListener != null) {
            emojiItemListAdapter.setOnChooseEmojiListener(chooseEmojiListener);
        }else{
            System.out.println("FragmentEmojiList.onCreateView chooseEmojiListener null");
        }

        recyclerView.setAdapter (emojiItemListAdapter);

        return view;
    }
}
