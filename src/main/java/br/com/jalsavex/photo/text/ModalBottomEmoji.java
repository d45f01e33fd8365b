/*
 * Bottom sheet that shows emoji pages in a ViewPager2, with one tab per page labeled by that
 * page's first emoji. Choosing an emoji calls EditionActivity.addEmoji on the owning activity and
 * dismisses the sheet. The activity and the pages come only through the two-argument constructor.
 * The sheet therefore marks its saved state with CLOSE_KEY and dismisses itself when the system
 * recreates it.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import br.com.jalsavex.photo.text.uiview.Emoji;

import app.photo.util.DisplayUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class ModalBottomEmoji extends BottomSheetDialogFragment implements EmojiItemListAdapter.OnChooseEmojiListener {

    private static final String TAG = "ModalBottomEmoji";
    /**
     * Must be an EditionActivity, because onChooseEmoji casts it.
     */
    private FragmentActivity activity;
    /**
     * Each inner list is one tab page. Each page needs at least one emoji, because its tab label
     * reads index 0.
     */
    private List<List<Emoji>> emojiPages;
    private static final String CLOSE_KEY = "CLOSE_KEY";
    private EmojiPageAdapter emojiPageAdapter;

    public ModalBottomEmoji(FragmentActivity activity, List<List<Emoji>> emojis) {
        this.activity = activity;
        this.emojiPages = emojis;
    }

    /**
     * When the system recreates the fragment this constructor runs, leaving activity and emojiPages
     * null, which is why the sheet dismisses itself in onCreate.
     */
    public ModalBottomEmoji() {
    }

    @Override
    public void onChooseEmoji(Emoji emoji) {
        System.out.println("ModalBottomEmoji.onChooseEmoji emoji " + emoji);
        // Throws ClassCastException if the sheet was shown from any other activity.
        EditionActivity editionActivity = (EditionActivity) activity;
        editionActivity.addEmoji(emoji.label);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key is present only in state this sheet saved earlier, which marks a recreated
            // instance.
            if (savedInstanceState.containsKey(CLOSE_KEY)) dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_bottom_emoji, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the presence of the key is checked; the value is never read.
        outState.putString(CLOSE_KEY, "close");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("ModalBottomEmoji.onViewCreated");
        // Runs on every layout pass, so the peek and maximum heights are reset to 300 dp each
        // time. The parent of this view is the sheet container that BottomSheetBehavior is
        // attached to.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(DisplayUtil.dpToPxInt(getResources(), 300.0F));
            behavior.setMaxHeight(DisplayUtil.dpToPxInt(getResources(), 300.0F));
        });

        emojiPageAdapter = new EmojiPageAdapter(requireActivity(), emojiPages, this);
        ViewPager2 viewPager = view.findViewById(R.id.view_page);
        viewPager.setAdapter(emojiPageAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // The tab at position 0 gets the label of the first emoji in page 0, and so on
                    // for each page.
                    Emoji firstEmoji = emojiPages.get(position).get(0);
                    tab.setText(firstEmoji.label);
                }
        );

        // The ViewPager2 must already have its adapter when attach runs, otherwise attach throws
        // IllegalStateException.
        mediator.attach();
    }


    /**
     * Uses the fragment manager of the activity given to the constructor, under TAG.
     */
    public void show() {
        super.show(activity.getSupportFragmentManager(), TAG);
    }
}
