/*
 * Shows a list of emoji through a RecyclerView list adapter whose rows display each emoji's label
 * and report a tapped emoji to an optional listener. Each view holder inflates the emoji row
 * layout; binding sets the text and a click handler that reads the adapter's listener field at tap
 * time, so a listener set after binding still receives taps.
 */
package br.com.jalsavex.photo.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.uiview.Emoji;

public class EmojiItemListAdapter extends ListAdapter<Emoji, EmojiItemListAdapter.EmojiViewHolder> {

    /**
     * Items count as the same only when they are the same object; their contents count as the same
     * when their code fields compare equal with ==.
     */
    private static final DiffUtil.ItemCallback<Emoji> ITEM_DIFF_CALLBACK = new DiffUtil.ItemCallback<Emoji>() {

        @Override
        public boolean areContentsTheSame(@NonNull Emoji oldItem, @NonNull Emoji newItem) {
            return (oldItem.code == newItem.code);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Emoji oldItem,
                                       @NonNull Emoji newItem) {
            return oldItem == newItem;
        }
    };

    /**
     * May stay null, in which case taps are ignored.
     */
    private OnChooseEmojiListener chooseEmojiListener;

    protected EmojiItemListAdapter() {
        super(ITEM_DIFF_CALLBACK);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        // Reads from getCurrentList, the list last submitted through submitList.
        holder.emojiBind( getCurrentList().get(position) );
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(
                parent.getContext());
        View v = layoutInflater.inflate(
                R.layout.item_emoji_row_list, parent, false);
        EmojiViewHolder holder = new EmojiViewHolder(v);
        return holder;
    }

    public void setOnChooseEmojiListener(OnChooseEmojiListener chooseEmojiListener){
        this.chooseEmojiListener = chooseEmojiListener;
    }

    public interface OnChooseEmojiListener{
        void onChooseEmoji(Emoji emoji);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder{
        private final TextView emojiItem;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            emojiItem = itemView.findViewById(R.id.emoji_item);
        }

        public void emojiBind(Emoji emoji){
            emojiItem.setText(emoji.label);
            // The click handler is replaced on every bind because a recycled holder is rebound to
            // another emoji and must report that one.
            itemView.setOnClickListener( view -> {
                if(chooseEmojiListener != null){
                    chooseEmojiListener.onChooseEmoji(emoji);
                }
            });
        }
    }

}
