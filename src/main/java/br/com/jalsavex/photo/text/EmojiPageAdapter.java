/*
 * Pages a list of emoji groups in a ViewPager2: each inner list becomes one FragmentEmojiList
 * page, and every page gets the same choose listener, so a tap on any page reaches one handler.
 */
package br.com.jalsavex.photo.text;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import br.com.jalsavex.photo.text.uiview.Emoji;

import java.util.List;

public class EmojiPageAdapter extends FragmentStateAdapter {

    private List<List<Emoji>> pageEmojis;
    private final EmojiItemListAdapter.OnChooseEmojiListener onChooseEmojiListener;

    public EmojiPageAdapter(FragmentActivity fragmentActivity, List<List<Emoji>> pageEmojis, EmojiItemListAdapter.OnChooseEmojiListener onChooseEmojiListener) {
        super(fragmentActivity);
        this.pageEmojis = pageEmojis;
        this.onChooseEmojiListener = onChooseEmojiListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return FragmentEmojiList.newInstance( pageEmojis.get(position), onChooseEmojiListener );
    }

    @Override
    public int getItemCount() {
        // One page per group; an empty outer list yields no pages.
        return pageEmojis.size();
    }
}
