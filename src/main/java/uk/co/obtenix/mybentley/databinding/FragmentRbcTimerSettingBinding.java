/*
 * Binds a ScrollView-rooted layout with three MaterialSwitch controls, fifteen text views, seven
 * WeekdayCircularLabel views, and a ConstraintLayout and a LinearLayout inside it. inflate
 * produces the view tree and hands it to bind. bind checks twenty-seven required ids in a fixed
 * order, casting the root along the way, and either builds the binding or throws an exception
 * naming the first id it could not find. All fields are final and set once by the constructor, and
 * rootView and scrollView refer to the same ScrollView.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.obtenix.mybentley.R;
import uk.co.obtenix.mybentley.rbc.ui.WeekdayCircularLabel;

public final class FragmentRbcTimerSettingBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    /**
     * This view is found by id below the root; it is not the root itself, which is the ScrollView.
     */
    @NonNull
    public final ConstraintLayout layout;

    @NonNull
    public final LinearLayout linearLayout;

    /**
     * This is the same object as rootView, because bind passes the cast root for both parameters.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * The numbers on switch1 to switch3 only follow the order in which bind looks up their ids.
     */
    @NonNull
    public final MaterialSwitch switch1;

    @NonNull
    public final MaterialSwitch switch2;

    @NonNull
    public final MaterialSwitch switch3;

    /**
     * text1 through text15 are each bound to their own id, and a layout that lacks any one of them
     * makes bind throw rather than leave the field null.
     */
    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    @NonNull
    public final TextView text4;

    @NonNull
    public final TextView text5;

    @NonNull
    public final TextView text6;

    @NonNull
    public final TextView text7;

    @NonNull
    public final TextView text8;

    @NonNull
    public final TextView text9;

    @NonNull
    public final TextView text10;

    @NonNull
    public final TextView text11;

    @NonNull
    public final TextView text12;

    @NonNull
    public final TextView text13;

    @NonNull
    public final TextView text14;

    @NonNull
    public final TextView text15;

    /**
     * dayLabel1 through dayLabel7 come from the last seven lookups in bind, so their ids are
     * reported as missing only if every earlier view was found.
     */
    @NonNull
    public final WeekdayCircularLabel dayLabel1;

    @NonNull
    public final WeekdayCircularLabel dayLabel2;

    @NonNull
    public final WeekdayCircularLabel dayLabel3;

    @NonNull
    public final WeekdayCircularLabel dayLabel4;

    @NonNull
    public final WeekdayCircularLabel dayLabel5;

    @NonNull
    public final WeekdayCircularLabel dayLabel6;

    @NonNull
    public final WeekdayCircularLabel dayLabel7;

    /**
     * The constructor stores its twenty-nine arguments as given and checks none of them; bind is
     * the path that ensures each one is non-null.
     */
    public FragmentRbcTimerSettingBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout layout,
      @NonNull LinearLayout linearLayout, @NonNull ScrollView scrollView, @NonNull MaterialSwitch switch1,
      @NonNull MaterialSwitch switch2, @NonNull MaterialSwitch switch3, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull TextView text3, @NonNull TextView text4, @NonNull TextView text5,
      @NonNull TextView text6, @NonNull TextView text7, @NonNull TextView text8, @NonNull TextView text9,
      @NonNull TextView text10, @NonNull TextView text11, @NonNull TextView text12, @NonNull TextView text13,
      @NonNull TextView text14, @NonNull TextView text15, @NonNull WeekdayCircularLabel dayLabel1,
      @NonNull WeekdayCircularLabel dayLabel2, @NonNull WeekdayCircularLabel dayLabel3,
      @NonNull WeekdayCircularLabel dayLabel4, @NonNull WeekdayCircularLabel dayLabel5,
      @NonNull WeekdayCircularLabel dayLabel6, @NonNull WeekdayCircularLabel dayLabel7) {
        this.rootView = rootView;
        this.layout = layout;
        this.linearLayout = linearLayout;
        this.scrollView = scrollView;
        this.switch1 = switch1;
        this.switch2 = switch2;
        this.switch3 = switch3;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.text13 = text13;
        this.text14 = text14;
        this.text15 = text15;
        this.dayLabel1 = dayLabel1;
        this.dayLabel2 = dayLabel2;
        this.dayLabel3 = dayLabel3;
        this.dayLabel4 = dayLabel4;
        this.dayLabel5 = dayLabel5;
        this.dayLabel6 = dayLabel6;
        this.dayLabel7 = dayLabel7;
    }

    @NonNull
    public static FragmentRbcTimerSettingBinding bind(@NonNull View view) {
        
        int id;
        // Every failed lookup breaks out of this block with id still set to the id just tried.
        // Because the checks run one after another, a layout missing both the second switch and
        // the first day label reports only the switch.
        missingId: {
            ConstraintLayout layout;
            LinearLayout linearLayout;
            ScrollView scrollView;
            id = R.id.s0;
            layout = ViewBindings.findChildViewById(view, id);
            if (layout == null) {
                break missingId;
            }
            id = R.id.Z4;
            linearLayout = ViewBindings.findChildViewById(view, id);
            if (linearLayout == null) {
                break missingId;
            }
            // The cast comes after the two container lookups, so a missing layout or linear layout
            // is reported by id before a root of another type could raise ClassCastException.
            scrollView = (ScrollView) view;
            id = R.id.m6;
            MaterialSwitch switch1 = ViewBindings.findChildViewById(view, id);
            if (switch1 == null) {
                break missingId;
            }
            id = R.id.n6;
            MaterialSwitch switch2 = ViewBindings.findChildViewById(view, id);
            if (switch2 == null) {
                break missingId;
            }
            id = R.id.t6;
            MaterialSwitch switch3 = ViewBindings.findChildViewById(view, id);
            if (switch3 == null) {
                break missingId;
            }
            id = R.id.F6;
            TextView text1 = ViewBindings.findChildViewById(view, id);
            if (text1 == null) {
                break missingId;
            }
            id = R.id.G6;
            TextView text2 = ViewBindings.findChildViewById(view, id);
            if (text2 == null) {
                break missingId;
            }
            id = R.id.H6;
            TextView text3 = ViewBindings.findChildViewById(view, id);
            if (text3 == null) {
                break missingId;
            }
            id = R.id.I6;
            TextView text4 = ViewBindings.findChildViewById(view, id);
            if (text4 == null) {
                break missingId;
            }
            id = R.id.e7;
            TextView text5 = ViewBindings.findChildViewById(view, id);
            if (text5 == null) {
                break missingId;
            }
            id = R.id.g7;
            TextView text6 = ViewBindings.findChildViewById(view, id);
            if (text6 == null) {
                break missingId;
            }
            id = R.id.Q8;
            TextView text7 = ViewBindings.findChildViewById(view, id);
            if (text7 == null) {
                break missingId;
            }
            id = R.id.S8;
            TextView text8 = ViewBindings.findChildViewById(view, id);
            if (text8 == null) {
                break missingId;
            }
            id = R.id.U8;
            TextView text9 = ViewBindings.findChildViewById(view, id);
            if (text9 == null) {
                break missingId;
            }
            id = R.id.V8;
            TextView text10 = ViewBindings.findChildViewById(view, id);
            if (text10 == null) {
                break missingId;
            }
            id = R.id.W8;
            TextView text11 = ViewBindings.findChildViewById(view, id);
            if (text11 == null) {
                break missingId;
            }
            id = R.id.X8;
            TextView text12 = ViewBindings.findChildViewById(view, id);
            if (text12 == null) {
                break missingId;
            }
            id = R.id.m9;
            TextView text13 = ViewBindings.findChildViewById(view, id);
            if (text13 == null) {
                break missingId;
            }
            id = R.id.I9;
            TextView text14 = ViewBindings.findChildViewById(view, id);
            if (text14 == null) {
                break missingId;
            }
            id = R.id.ha;
            TextView text15 = ViewBindings.findChildViewById(view, id);
            if (text15 == null) {
                break missingId;
            }
            // This starts the seven label lookups, which use the same null check and break as the
            // views above them.
            id = R.id.zc;
            WeekdayCircularLabel dayLabel1 = ViewBindings.findChildViewById(view, id);
            if (dayLabel1 == null) {
                break missingId;
            }
            id = R.id.Ac;
            WeekdayCircularLabel dayLabel2 = ViewBindings.findChildViewById(view, id);
            if (dayLabel2 == null) {
                break missingId;
            }
            id = R.id.Bc;
            WeekdayCircularLabel dayLabel3 = ViewBindings.findChildViewById(view, id);
            if (dayLabel3 == null) {
                break missingId;
            }
            id = R.id.Cc;
            WeekdayCircularLabel dayLabel4 = ViewBindings.findChildViewById(view, id);
            if (dayLabel4 == null) {
                break missingId;
            }
            id = R.id.Dc;
            WeekdayCircularLabel dayLabel5 = ViewBindings.findChildViewById(view, id);
            if (dayLabel5 == null) {
                break missingId;
            }
            id = R.id.Ec;
            WeekdayCircularLabel dayLabel6 = ViewBindings.findChildViewById(view, id);
            if (dayLabel6 == null) {
                break missingId;
            }
            id = R.id.Fc;
            WeekdayCircularLabel dayLabel7 = ViewBindings.findChildViewById(view, id);
            if (dayLabel7 == null) {
                break missingId;
            }
            // scrollView fills both the rootView and the scrollView parameters, so the two fields
            // refer to the same root.
            return new FragmentRbcTimerSettingBinding(scrollView, layout, linearLayout, scrollView, switch1, switch2, switch3, text1, text2, text3, text4, text5, text6, text7, text8, text9, text10, text11, text12, text13, text14, text15, dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7
	    
          );
        }
        // The resource name of the failing id becomes part of the NullPointerException message, so
        // a crash log shows which view the layout lacks.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating @NonNull FragmentRbcTimerSettingBinding into the root of {@code parent}.
     * The new views are attached to the parent view if {@code attachToParent} is true
     * see: {@link LayoutInflater#inflate(int, ViewGroup, boolean)}
     *
     * @param inflater the available {@link LayoutInflater}.
     * @param parent the parent layout or null.
     * @param attachToParent True to attach to the parent.
     */
    @NonNull
    public static FragmentRbcTimerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
        
        // The view is inflated with attachToParent false, so the returned view is the layout's own
        // root, which bind must receive; parent still supplies layout parameters.
        View view = inflater.inflate(R.layout.W, parent, false);
        // The view is added to parent only on request; a null parent combined with attachToParent
        // true throws NullPointerException here.
        if (attachToParent) {
          parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the same ScrollView that is stored in scrollView.
        return rootView;
    }
  }
