/*
 * Holds typed references to the views of the dashboard's greeting module: the greeting, today's
 * date, and the weather icon with the temperature beside it. inflate builds the view tree from
 * R.layout.layout_user_greeting and hands it to bind, which finds each view by id and stops at the
 * first one missing.
 */
package uk.co.obtenix.mybentley.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.obtenix.mybentley.R;

/**
 * The root and four child views are final fields set once by the constructor; getRoot returns the
 * same LinearLayout as rootView.
 */
public final class LayoutUserGreetingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textViewGreetingUserGreeting;

  @NonNull
  public final TextView textViewDateUserGreeting;

  @NonNull
  public final ImageView imageViewWeatherIconUserGreeting;

  @NonNull
  public final TextView textViewTemperatureAreaUserGreeting;

  /**
   * Three of the four children are TextViews, so the compiler would not catch greeting, date and
   * temperature being passed in the wrong order; bind passes them as greeting, date, weather icon,
   * then temperature.
   */
  public LayoutUserGreetingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewGreetingUserGreeting, @NonNull TextView textViewDateUserGreeting,
      @NonNull ImageView imageViewWeatherIconUserGreeting,
      @NonNull TextView textViewTemperatureAreaUserGreeting) {
    this.rootView = rootView;
    this.textViewGreetingUserGreeting = textViewGreetingUserGreeting;
    this.textViewDateUserGreeting = textViewDateUserGreeting;
    this.imageViewWeatherIconUserGreeting = imageViewWeatherIconUserGreeting;
    this.textViewTemperatureAreaUserGreeting = textViewTemperatureAreaUserGreeting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserGreetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so the returned view is its LinearLayout root; it
    // is added to parent afterwards only when attachToParent is true, which needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.layout_user_greeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserGreetingBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in the order greeting, date, weather icon, temperature; the first one
    // that returns null breaks out here with id still on its ID, so a layout lacking both the date
    // and the icon reports only the date.
    missingId: {
      id = R.id.text_view_greeting_user_greeting;
      // The local names are shorter than the fields they fill, but each is passed to the matching
      // constructor parameter below.
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.text_view_date_user_greeting;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.image_view_weather_icon_user_greeting;
      // The weather icon is the one ImageView among the children; a view with this ID that is not
      // an ImageView would fail at this assignment rather than at the null check.
      ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      id = R.id.text_view_temperature_area_user_greeting;
      TextView temperature = ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      // Only reached when all four lookups found a view; a root that is not a LinearLayout throws
      // a ClassCastException at this cast.
      return new LayoutUserGreetingBinding((LinearLayout) rootView, greeting, date, weatherIcon,
          temperature);
    }
    // Converts the missing view's numeric ID into its resource name so the exception message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
