/*
 * Round-trips a text layer and an emoji layer through a Bundle flattened into a Parcel and read
 * back, then checks each layer's type, its state fields and the emoji layer's committed flag. The
 * text layer takes a TextLayerState through setState, while the emoji's fields are set on the
 * object toEmojiState returns, so the assertions also depend on that object being the layer's own
 * state.
 */
package br.com.jalsavex.photo.text.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;

import br.com.jalsavex.photo.text.TEXT_STYLE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayerParcelTest {

    /**
     * The layer list goes through a Bundle and a Parcel as the editor's saved instance state does.
     */
    @Test
    public void layerListSurvivesParcelRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();

        TextLayerState textState = new TextLayerState();
        textState.setTextStyle(TEXT_STYLE.CURVED_TEXT);
        textState.setText("Curve");
        textState.setTextSize(33);
        textState.setTextColor(Color.RED);
        textState.setPosition(new ParceablePointF(12, 34));
        // A ParceableRectF goes in here so the assertion further down can check that the same
        // subclass, not a plain RectF, comes back.
        textState.setCurvedPosition(new ParceableRectF(1, 2, 301, 302));
        TextLayer text = new TextLayer(context);
        text.setState(textState);

        EmojiLayer emoji = new EmojiLayer(context);
        EmojiState emojiState = emoji.toEmojiState();
        emojiState.setEmojiString("\uD83D\uDE00");
        emojiState.setTextSize(25);
        emojiState.setPosition(new ParceablePointF(56, 78));
        emojiState.setFlip(true);
        emojiState.setRotation(45);
        // A negative brightness checks that the sign survives the round trip.
        emojiState.setBrightness(-30);
        emojiState.setHue(90);
        emojiState.setSaturation(0.5f);
        // Committed is a flag on the layer, not on EmojiState, so the layer's own parcelling must
        // carry it.
        emoji.setCommited(true);

        ArrayList<GenericLayer> layers = new ArrayList<>();
        layers.add(text);
        layers.add(emoji);
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("layers", layers);

        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read the
        // data from its start.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the restored Bundle can't rebuild the GenericLayer
        // subclasses when the list is read on the next line.
        restored.setClassLoader(GenericLayer.class.getClassLoader());
        ArrayList<GenericLayer> back = restored.getParcelableArrayList("layers");
        parcel.recycle();

        // The list keeps its order, so index 0 is the text layer and index 1 the emoji layer.
        assertEquals(2, back.size());

        GenericLayer textBack = back.get(0);
        assertEquals(1, textBack.getType());
        // Each layer answers only its own kind of state and gives null for the other.
        assertNull(textBack.toEmojiState());
        TextLayerState t = textBack.toTextState();
        assertEquals(TEXT_STYLE.CURVED_TEXT, t.getTextStyle());
        assertEquals("Curve", t.getText());
        // A delta of 0 requires the float to come back bit-for-bit, as parcelling writes floats
        // unchanged.
        assertEquals(33f, t.getTextSize(), 0f);
        assertEquals(Color.RED, t.getTextColor());
        assertEquals(12f, t.getPosition().x, 0f);
        assertEquals(34f, t.getPosition().y, 0f);
        assertTrue(t.getCurvedPosition() instanceof ParceableRectF);
        assertEquals(301f, t.getCurvedPosition().right, 0f);

        GenericLayer emojiBack = back.get(1);
        assertEquals(2, emojiBack.getType());
        assertNull(emojiBack.toTextState());
        assertTrue(emojiBack.isCommited());
        EmojiState e = emojiBack.toEmojiState();
        assertEquals("\uD83D\uDE00", e.getEmojiString());
        assertEquals(25f, e.getTextSize(), 0f);
        assertEquals(56f, e.getPosition().x, 0f);
        assertEquals(78f, e.getPosition().y, 0f);
        assertTrue(e.isFlip());
        assertEquals(45f, e.getRotation(), 0f);
        assertEquals(-30f, e.getBrightness(), 0f);
        assertEquals(90f, e.getHue(), 0f);
        assertEquals(0.5f, e.getSaturation(), 0f);
    }
}
