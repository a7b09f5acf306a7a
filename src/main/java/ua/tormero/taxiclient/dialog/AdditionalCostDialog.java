/*
 * Lets the rider choose an extra amount to add to a trip price, using a slider, minus and plus
 * buttons and four preset amounts, and returns the choice to the caller as an activity result.
 * onCreate reads the launching intent and sets the slider range, labels and base price for one of
 * two modes, picked by a boolean extra. In the new-cost mode the slider holds a whole trip price;
 * in the other mode it holds only the increment over a base price. The slider's position listener
 * keeps the price label current, and the minus, plus and Apply actions compare label texts, so the
 * formatting used in onCreate and in the listener must stay consistent.
 */
package ua.tormero.taxiclient.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.material.widget.PaperButton;
import com.rey.material.widget.Slider;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;

public class AdditionalCostDialog extends Activity implements View.OnClickListener {

    /**
     * A new Intent is built for each Cancel or Apply that reports a result; Apply with an
     * unchanged price finishes without calling setResult, so the caller receives the platform's
     * default RESULT_CANCELED.
     */
    private Intent returnIntent;

    private RelativeLayout relativeLayoutCost5;
    private RelativeLayout relativeLayoutCost10;
    private RelativeLayout relativeLayoutCost20;
    private RelativeLayout relativeLayoutCost30;

    private PaperButton buttonCancelCost;
    private PaperButton buttonApplyCost;

    private ImageButton buttonMinus;
    private ImageButton buttonPlus;

    private Slider sliderPrice;

    private EditText floatingEditAdditionalCost;

    private TextView textViewPrice;
    private TextView textViewMinValue;
    private TextView textViewMaxValue;

    /**
     * Used only when the mode flag is false: tripPrice is the incoming price rounded up to cents,
     * and valuePrice is that price minus any existing extra, the base to which the slider's
     * increment is added. valuePrice stays null if the existing extra parses neither as an int nor
     * as a double.
     */
    private Double tripPrice;
    private Double valuePrice;

    /**
     * Set once in onCreate from the intent; every later branch in the listener and in onClick
     * switches on it.
     */
    private boolean isNewCost;

    /**
     * Slider bounds in the new-cost mode, rounded up to whole units because the slider range takes
     * ints; for example, 99.2 and 180.5 become 100 and 181.
     */
    private int minValue;
    private int maxValue;

    /**
     * newTripPrice is the incoming price in the new-cost mode, and newCost is that price minus the
     * existing extra, so a slider value minus newCost gives the extra; for example, a price of 150
     * with an extra of 20 gives a newCost of 130.
     */
    private double newTripPrice;
    private double newCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_additional_cost);

        relativeLayoutCost5 = (RelativeLayout) findViewById(R.id.relativeLayoutCost5);
        relativeLayoutCost5.setOnClickListener(this);

        relativeLayoutCost10 = (RelativeLayout) findViewById(R.id.relativeLayoutCost10);
        relativeLayoutCost10.setOnClickListener(this);

        relativeLayoutCost20 = (RelativeLayout) findViewById(R.id.relativeLayoutCost20);
        relativeLayoutCost20.setOnClickListener(this);

        relativeLayoutCost30 = (RelativeLayout) findViewById(R.id.relativeLayoutCost30);
        relativeLayoutCost30.setOnClickListener(this);

        buttonCancelCost = (PaperButton) findViewById(R.id.buttonCancelCost);
        buttonCancelCost.setOnClickListener(this);

        buttonApplyCost = (PaperButton) findViewById(R.id.buttonApplyCost);
        buttonApplyCost.setOnClickListener(this);

        floatingEditAdditionalCost = (EditText) findViewById(R.id.floatingEditAdditionalCost);

        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewMinValue = (TextView) findViewById(R.id.textViewMinValue);
        textViewMaxValue = (TextView) findViewById(R.id.textViewMaxValue);

        sliderPrice = (Slider) findViewById(R.id.sliderPrice);

        buttonMinus = (ImageButton) findViewById(R.id.buttonMinus);
        buttonMinus.setOnClickListener(this);

        buttonPlus = (ImageButton) findViewById(R.id.buttonPlus);
        buttonPlus.setOnClickListener(this);

        // When the extra is absent the dialog uses the increment mode.
        isNewCost = getIntent().getBooleanExtra("intent_additional_cost_is_new_cost", false);

        if(isNewCost) {

            minValue = (int) Math.ceil(getIntent().getDoubleExtra("intent_additional_cost_new_min_value", 0));
            maxValue = (int) Math.ceil(getIntent().getDoubleExtra("intent_additional_cost_new_max_value", 0));

            newTripPrice = getIntent().getDoubleExtra("intent_additional_cost_price_dialog", 0);

            // The position listener is attached only at the end of onCreate, so these initial
            // setValue calls don't update the labels, which are set by hand below.
            sliderPrice.setValueRange(minValue, maxValue, true);

            sliderPrice.setValue((float) newTripPrice, false); //set without animation

            textViewMinValue.setText(String.valueOf(minValue));
            textViewMaxValue.setText(String.valueOf(maxValue));
            textViewPrice.setText(String.valueOf(newTripPrice));

            floatingEditAdditionalCost.setText(String.valueOf(newTripPrice));

            // Here the count extra must be present and numeric, unlike the other branch, which
            // first checks it for null, empty and "0"; parseDouble also accepts decimals such as
            // "20.5".
            newCost = newTripPrice - Double.parseDouble(getIntent().getStringExtra("intent_aditional_cost_count_dialog"));

        } else {

            // Rounds up to two decimals, so 130.001 becomes 130.01 and a fraction of a cent never
            // lowers the price shown.
            tripPrice = BigDecimal.valueOf(getIntent().getDoubleExtra("intent_additional_cost_price_dialog", 0))
                    .setScale(2, RoundingMode.UP).doubleValue();

            textViewPrice.setText(String.valueOf(tripPrice));

            // Null, empty, "0" and the literal text "null" all mean no extra has been chosen yet,
            // so the base is the full trip price and the slider keeps its starting position.
            if (getIntent().getStringExtra("intent_aditional_cost_count_dialog") == null || getIntent().getStringExtra("intent_aditional_cost_count_dialog").equals("") || getIntent().getStringExtra("intent_aditional_cost_count_dialog").equals("0") || getIntent().getStringExtra("intent_aditional_cost_count_dialog").equals("null")) {

                textViewMinValue.setText(String.valueOf(tripPrice));
                textViewMaxValue.setText(String.valueOf(tripPrice * 2d));

                // The increment ranges from 0 up to the base truncated to whole units; for
                // example, 130.75 gives a range of 0 to 130 and a max label of 261.5.
                sliderPrice.setValueRange(0, tripPrice.intValue(), true);

                valuePrice = tripPrice;

            } else {

                try {

                    // An existing whole-number extra is taken off the base and restored as the
                    // slider's starting increment: a price of 150 with "20" gives a base of 130.0,
                    // labels 130.0 and 260.0, a range of 0 to 130 and the slider at 20.
                    int INT_COST = Integer.parseInt(getIntent().getStringExtra("intent_aditional_cost_count_dialog"));
                    valuePrice = tripPrice - INT_COST;

                    textViewMinValue.setText(String.valueOf(valuePrice));
                    textViewMaxValue.setText(String.valueOf(valuePrice * 2d));

                    sliderPrice.setValueRange(0, valuePrice.intValue(), true);

                    sliderPrice.setValue(INT_COST, false); //set without animation

                } catch (NumberFormatException e) {

                    // A decimal extra fails parseInt and lands here, where the second attempt
                    // rounds it, so "20.5" becomes 21 and a price of 150 gives a base of 129.0.
                    Log.wtf("OptimalTaxi", "INT_COST error = " + e.getMessage());

                    try {

                        int INT_COST = (int) Math.round(Double.parseDouble(getIntent().getStringExtra("intent_aditional_cost_count_dialog")));

                        valuePrice = tripPrice - INT_COST;

                        textViewMinValue.setText(String.valueOf(valuePrice));
                        textViewMaxValue.setText(String.valueOf(valuePrice * 2d));

                        sliderPrice.setValueRange(0, valuePrice.intValue(), true);

                        sliderPrice.setValue(INT_COST, false); //set without animation

                    } catch (NumberFormatException e1) {
                        // If both parses fail, the min and max labels and the slider range stay as
                        // inflated, and valuePrice stays null.
                        e1.printStackTrace();
                    }

                }

                // In both parse outcomes the edit field receives the extra text exactly as
                // received.
                floatingEditAdditionalCost.setText(getIntent().getStringExtra("intent_aditional_cost_count_dialog"));
            }
        }

        // Registered last, so the price label is refreshed only by changes after setup, whether
        // they come from the slider itself, the presets or the minus and plus buttons.
        sliderPrice.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {

                // At either end of the slider the bound values are shown, so the text matches the
                // labels compared by the minus and plus buttons when the base has no cents.
                if (isNewCost) {
                    // In the new-cost mode the label shows the slider value itself, a whole trip
                    // price, with no base added.
                    if (sliderPrice.getValue() == sliderPrice.getMaxValue()) {
                        textViewPrice.setText(String.valueOf(maxValue));
                    } else {
                        if (sliderPrice.getValue() == sliderPrice.getMinValue()) {
                            textViewPrice.setText(String.valueOf(minValue));
                        } else {
                            textViewPrice.setText(String.valueOf(sliderPrice.getValue()));
                        }
                    }
                } else {
                    if (sliderPrice.getValue() == sliderPrice.getMaxValue()) {
                        // At the slider's maximum the label shows base plus the maximum increment.
                        // For example, a base of 130 with the slider at 130 shows 260.0.
                        textViewPrice.setText(String.valueOf(valuePrice + sliderPrice.getValue()));
                    } else {
                        if (sliderPrice.getValue() == sliderPrice.getMinValue()) {
                            textViewPrice.setText(String.valueOf(valuePrice));
                        } else {
                            textViewPrice.setText(String.valueOf(valuePrice + sliderPrice.getValue()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A preset amount fills the edit field and moves the slider to the base price plus
            // that amount; the position listener then updates the price label, and Apply reads
            // the slider.
            case R.id.relativeLayoutCost5:
                floatingEditAdditionalCost.setText("5");
                // In the new-cost mode newCost excludes the existing extra, so preset 5 with a
                // newCost of 130 moves the slider to 135; in the other mode the slider holds only
                // the increment and goes straight to 5.
                sliderPrice.setValue((float) (isNewCost ? newCost + 5 : 5), false);
                break;
            case R.id.relativeLayoutCost10:
                floatingEditAdditionalCost.setText("10");
                sliderPrice.setValue((float) (isNewCost ? newCost + 10 : 10), false);
                break;
            case R.id.relativeLayoutCost20:
                floatingEditAdditionalCost.setText("20");
                sliderPrice.setValue((float) (isNewCost ? newCost + 20 : 20), false);
                break;
            case R.id.relativeLayoutCost30:
                floatingEditAdditionalCost.setText("30");
                sliderPrice.setValue((float) (isNewCost ? newCost + 30 : 30), false);
                break;
            case R.id.buttonCancelCost:
                returnIntent = new Intent();
                // Cancel also reports RESULT_OK, so the caller distinguishes it from Apply by the
                // "CANCEL" marker, not by the result code.
                returnIntent.putExtra("additional_cost_dialog_cancel", "CANCEL");
                setResult(Activity.RESULT_OK, returnIntent);

                // Only Cancel clears this flag; Apply leaves it unchanged.
                MainActivity.isHideApp = false;

                finish();
                break;

            case R.id.buttonApplyCost:

                if(isNewCost) {
                    // Nothing is reported when the label still shows the opening price. Otherwise
                    // the result is the extra alone, as a double: a slider at 140 minus a newCost
                    // of 130 sends 10.0.
                    if(!textViewPrice.getText().toString().equals(String.valueOf(newTripPrice))) {
                        returnIntent = new Intent();

                        returnIntent.putExtra("additional_cost_dialog_cancel", "OK");

                        returnIntent.putExtra("additional_cost_is_from_new_cost", true);
                        returnIntent.putExtra("additional_cost_dialog", sliderPrice.getValue() - newCost);

                        setResult(Activity.RESULT_OK, returnIntent);

                        finish();
                    } else {
                        finish();
                    }
                } else {
                    // In this mode the slider already holds the increment, so its value is sent as
                    // a string, for example "20". The comparison is against tripPrice, not
                    // valuePrice.
                    if (!textViewPrice.getText().toString().equals(String.valueOf(tripPrice))) {
                        returnIntent = new Intent();
                        returnIntent.putExtra("additional_cost_dialog_cancel", "OK");

                        returnIntent.putExtra("additional_cost_is_from_new_cost", false);
                        returnIntent.putExtra("additional_cost_dialog", String.valueOf(sliderPrice.getValue()));

                        setResult(Activity.RESULT_OK, returnIntent);

                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.buttonMinus:

                // Steps down by one whole unit and stops once the label text equals the min
                // label's text; at the minimum the listener shows valuePrice or minValue in the
                // same format as that label.
                if(!textViewPrice.getText().toString().equals(textViewMinValue.getText().toString())) {

                    sliderPrice.setValue(sliderPrice.getValue() - 1, false);
                }

                break;
            case R.id.buttonPlus:

                // Stops when the label text equals the max label's text. In the increment mode
                // that happens only with a whole-number base: 130.0 + 130 gives 260.0, matching
                // the label, but a base of 130.75 gives 260.75 against 261.5.
                if(!textViewPrice.getText().toString().equals(textViewMaxValue.getText().toString())) {

                    sliderPrice.setValue(sliderPrice.getValue() + 1, false);
                }

                break;
        }
    }
}
