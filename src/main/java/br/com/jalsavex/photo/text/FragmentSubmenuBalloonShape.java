/*
 * Shows the balloon-shape submenu layout with no listeners or state of its own.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class FragmentSubmenuBalloonShape extends Fragment {

    public FragmentSubmenuBalloonShape() {
    }

    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container.
        return inflater.inflate(R.layout.fragment_submenu_balloon_shape, container, false);
    }
}
