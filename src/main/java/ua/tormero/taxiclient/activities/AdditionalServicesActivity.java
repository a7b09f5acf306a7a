/*
 * Lets the user pick a car class and extra order options, then hands the choices back to the
 * calling screen. initViews binds the views and listeners, and getIntentDataFromMainActivity then
 * restores each control from boolean extras. saveAdditionalServices writes the same keys into a
 * result intent with RESULT_OK and closes the screen. Five car-class radio buttons are kept
 * exclusive through selectedCarClass, and two smoking check boxes are kept exclusive in onClick.
 * Info icons (on click) and option rows (on long click) show explanatory snack bars through
 * Utils.showSnackBar.
 */
package ua.tormero.taxiclient.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.mrengineer13.snackbar.SnackBar;
import com.material.widget.PaperButton;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import ua.tormero.taxiclient.BaseActivity;
import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.MainActivity;
import ua.tormero.taxiclient.R;
import ua.tormero.taxiclient.utils.Utils;

/**
 * Этот класс отвечает за выбор дополнительных услуг для заказа.
 */
public class AdditionalServicesActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, View.OnLongClickListener, SnackBar.OnMessageClickListener {

    /**
     * Snack bar durations passed to Utils.showSnackBar: the courier, baggage and meeting texts use
     * the longer one, while the flexible tariff, premium and universal texts use the medium one.
     * Both values fit in a short, whose limit is 32767.
     */
    public static final short LONG_SNACK = 5000;
    public static final short MED_SNACK = 3500;
    private PaperButton buttonCancel;
    private PaperButton buttonSave;
    private RadioButton radioButtonCard;
    private RadioButton radioButtonCash;
    private RadioButton radioButtonFlexibleTariff;
    private RadioButton radioButtonMicroAutoBus;
    private RadioButton radioButtonPremium;
    private RadioButton radioButtonStandart;
    private RadioButton radioButtonUniversal;
    private RelativeLayout relativeLayoutBaggage;
    private RelativeLayout relativeLayoutCourierDelivery;
    private RelativeLayout relativeLayoutFlexibleTariff;
    private RelativeLayout relativeLayoutMeetingSign;
    private RelativeLayout relativeLayoutPremium;
    private RelativeLayout relativeLayoutUniversal;
    private static SharedPreferences optimalTaxiPreferences;
    /**
     * Anchor view for every snack bar on this screen.
     */
    private View snackBarView;
    private CheckBox checkBoxAnimal;
    private CheckBox checkBoxBabyChair;
    private CheckBox checkBoxBaggage;
    private CheckBox checkBoxCheck;
    private CheckBox checkBoxConditioner;
    private CheckBox checkBoxCourierDelivery;
    private CheckBox checkBoxMeetingSign;
    private CheckBox checkBoxNonsmokingDriver;
    private CheckBox checkBoxWillSmoke;
    private ImageView imageViewBaggage;
    private ImageView imageViewCourierDelivery;
    private ImageView imageViewFlexibleTariff;
    private ImageView imageViewMeetingSign;
    private ImageView imageViewPremium;
    private ImageView imageViewUniversal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_services);
        toolBarInitialize(R.id.toolbar, false, R.id.drawerLayoutServicesScreen, R.id.navigationViewServicesScreen, false);

        initViews();
    }

    /**
     * Инициализация View.
     */
    private void initViews() {
        View view = this.findViewById(android.R.id.content);
        // getRootView climbs from the content frame to the window's top view, so snack bars are
        // placed against the whole window.
        snackBarView = view.getRootView();

        optimalTaxiPreferences = getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);

        radioButtonCash = (RadioButton) findViewById(R.id.radioButtonCash);
        radioButtonCard = (RadioButton) findViewById(R.id.radioButtonCard);
        radioButtonStandart = (RadioButton) findViewById(R.id.radioButtonStandart);
        radioButtonPremium = (RadioButton) findViewById(R.id.radioButtonPremium);
        radioButtonUniversal = (RadioButton) findViewById(R.id.radioButtonUniversal);
        radioButtonMicroAutoBus = (RadioButton) findViewById(R.id.radioButtonMicroAutoBus);
        radioButtonFlexibleTariff = (RadioButton) findViewById(R.id.radioButtonFlexibleTariff);

        radioButtonCash.setOnClickListener(this);
        radioButtonCard.setOnClickListener(this);
        // Car classes listen for checked-state changes rather than clicks, so programmatic
        // setChecked calls, including the restore in getIntentDataFromMainActivity, also pass
        // through selectedCarClass.
        radioButtonStandart.setOnCheckedChangeListener(this);
        radioButtonPremium.setOnCheckedChangeListener(this);
        radioButtonUniversal.setOnCheckedChangeListener(this);
        radioButtonMicroAutoBus.setOnCheckedChangeListener(this);
        radioButtonFlexibleTariff.setOnCheckedChangeListener(this);

        checkBoxCheck = (CheckBox) findViewById(R.id.checkBoxCheck);
        checkBoxBaggage = (CheckBox) findViewById(R.id.checkBoxBaggage);
        checkBoxAnimal = (CheckBox) findViewById(R.id.checkBoxAnimal);
        checkBoxConditioner = (CheckBox) findViewById(R.id.checkBoxConditioner);
        checkBoxCourierDelivery = (CheckBox) findViewById(R.id.checkBoxCourierDelivery);
        checkBoxBabyChair = (CheckBox) findViewById(R.id.checkBoxBabyChair);
        checkBoxMeetingSign = (CheckBox) findViewById(R.id.checkBoxMeetingSign);
        checkBoxWillSmoke = (CheckBox) findViewById(R.id.checkBoxWillSmoke);
        // The two smoking boxes use click listeners, which fire after the box has toggled and not
        // on programmatic setChecked, so clearing the partner box does not call back into onClick.
        checkBoxWillSmoke.setOnClickListener(this);

        checkBoxNonsmokingDriver = (CheckBox) findViewById(R.id.checkBoxNonsmokingDriver);
        checkBoxNonsmokingDriver.setOnClickListener(this);

        buttonSave = (PaperButton) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

        buttonCancel = (PaperButton) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        relativeLayoutFlexibleTariff = (RelativeLayout) findViewById(R.id.relativeLayoutFlexibleTariff);
        // Long clicks go to the option rows while plain clicks go to the info icons, so both
        // routes open the same explanation.
        relativeLayoutFlexibleTariff.setOnLongClickListener(this);

        relativeLayoutCourierDelivery = (RelativeLayout) findViewById(R.id.relativeLayoutCourierDelivery);
        relativeLayoutCourierDelivery.setOnLongClickListener(this);

        relativeLayoutBaggage = (RelativeLayout) findViewById(R.id.relativeLayoutBaggage);
        relativeLayoutBaggage.setOnLongClickListener(this);

        relativeLayoutMeetingSign = (RelativeLayout) findViewById(R.id.relativeLayoutMeetingSign);
        relativeLayoutMeetingSign.setOnLongClickListener(this);

        relativeLayoutPremium = (RelativeLayout) findViewById(R.id.relativeLayoutPremium);
        relativeLayoutPremium.setOnLongClickListener(this);

        relativeLayoutUniversal = (RelativeLayout) findViewById(R.id.relativeLayoutUniversal);
        relativeLayoutUniversal.setOnLongClickListener(this);

        imageViewPremium = (ImageView) findViewById(R.id.imageViewPremium);
        imageViewPremium.setOnClickListener(this);

        imageViewUniversal = (ImageView) findViewById(R.id.imageViewUniversal);
        imageViewUniversal.setOnClickListener(this);

        imageViewFlexibleTariff = (ImageView) findViewById(R.id.imageViewFlexibleTariff);
        imageViewFlexibleTariff.setOnClickListener(this);

        imageViewBaggage = (ImageView) findViewById(R.id.imageViewBaggage);
        imageViewBaggage.setOnClickListener(this);

        imageViewCourierDelivery = (ImageView) findViewById(R.id.imageViewCourierDelivery);
        imageViewCourierDelivery.setOnClickListener(this);

        imageViewMeetingSign = (ImageView) findViewById(R.id.imageViewMeetingSign);
        imageViewMeetingSign.setOnClickListener(this);

        // Runs last, after every listener is attached, so restoring a checked car class already
        // unchecks the other four.
        getIntentDataFromMainActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the true transition acts: when selectedCarClass clears the other buttons, their
        // callbacks arrive with isChecked false and are ignored, which keeps the calls from
        // recursing.
        switch (buttonView.getId()) {
            case R.id.radioButtonFlexibleTariff:
                if (isChecked) {
                    // Example: checking Flexible Tariff passes it first, so Premium, Universal,
                    // MicroAutoBus and Standard are all cleared.
                    selectedCarClass(radioButtonFlexibleTariff, radioButtonPremium, radioButtonUniversal, radioButtonMicroAutoBus, radioButtonStandart);
                }
                break;

            case R.id.radioButtonMicroAutoBus:
                if (isChecked) {
                    selectedCarClass(radioButtonMicroAutoBus, radioButtonPremium, radioButtonUniversal, radioButtonStandart, radioButtonFlexibleTariff);
                }
                break;

            case R.id.radioButtonPremium:
                if (isChecked) {
                    selectedCarClass(radioButtonPremium, radioButtonStandart, radioButtonUniversal, radioButtonMicroAutoBus, radioButtonFlexibleTariff);
                }
                break;

            case R.id.radioButtonStandart:
                if (isChecked) {
                    selectedCarClass(radioButtonStandart, radioButtonPremium, radioButtonUniversal, radioButtonMicroAutoBus, radioButtonFlexibleTariff);
                }
                break;

            case R.id.radioButtonUniversal:
                if (isChecked) {
                    selectedCarClass(radioButtonUniversal, radioButtonPremium, radioButtonStandart, radioButtonMicroAutoBus, radioButtonFlexibleTariff);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                // Cancel calls finish without setResult, so the caller receives RESULT_CANCELED
                // and no extras.
                MainActivity.isHideApp = false;
                finish();
                break;

            case R.id.buttonSave:
                saveAdditionalServices();
                break;

            // Clicking the non-smoking-driver box, in either direction, clears the will-smoke box
            // if it is set. For example, with both restored as true, one click on this box leaves
            // both false.
            case R.id.checkBoxNonsmokingDriver:
                if (checkBoxWillSmoke.isChecked()) {
                    checkBoxWillSmoke.setChecked(false);
                }
                break;

            // Reads the state after the toggle: the non-smoking-driver box is cleared only when
            // will-smoke has just become checked, so unticking will-smoke leaves the other box
            // alone.
            case R.id.checkBoxWillSmoke:
                if (checkBoxWillSmoke.isChecked()) {
                    checkBoxNonsmokingDriver.setChecked(false);
                }
                break;

            // Each info icon shows the same text and duration as the long click on its row in
            // onLongClick; the two switches must be changed together to keep the messages in step.
            case R.id.imageViewFlexibleTariff:
                showSnackBar(getResources().getString(R.string.services_driver_snackbar_text), snackBarView, MED_SNACK);
                break;

            case R.id.imageViewCourierDelivery:
                showSnackBar(getResources().getString(R.string.services_deliveri_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.imageViewBaggage:
                showSnackBar(getResources().getString(R.string.services_salon_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.imageViewMeetingSign:
                showSnackBar(getResources().getString(R.string.services_meeting_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.imageViewPremium:
                showSnackBar(getResources().getString(R.string.services_premium_snackbar_text), snackBarView, MED_SNACK);
                break;

            case R.id.imageViewUniversal:
                showSnackBar(getResources().getString(R.string.services_universal_snackbar_text), snackBarView, MED_SNACK);
                break;

            default:
                break;
        }
    }

    /**
     * Метод убирает установку выбора у других типов машин.
     *
     * @param mainClassOfCar       тип машины, которой будет обозначена выбранная машина.
     * @param anotherClassOfCar    один из типов машин, который пользователь не выбрал.
     * @param anotherClassOfCarTwo один из типов машин, который пользователь не выбрал.
     * @param anotherClassOfCar3   один из типов машин, который пользователь не выбрал.
     * @param anotherClassOfCar4   один из типов машин, который пользователь не выбрал.
     */
    private void selectedCarClass(RadioButton mainClassOfCar, RadioButton anotherClassOfCar,
                                  RadioButton anotherClassOfCarTwo, RadioButton anotherClassOfCar3,
                                  RadioButton anotherClassOfCar4) {
        // Re-checks the chosen button and clears the other four, so only the chosen one of the
        // five is set afterwards, whatever state they were in.
        mainClassOfCar.setChecked(true);
        anotherClassOfCar.setChecked(false);
        anotherClassOfCarTwo.setChecked(false);
        anotherClassOfCar3.setChecked(false);
        anotherClassOfCar4.setChecked(false);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayoutFlexibleTariff:
                showSnackBar(getResources().getString(R.string.services_driver_snackbar_text), snackBarView, MED_SNACK);
                break;

            case R.id.relativeLayoutCourierDelivery:
                showSnackBar(getResources().getString(R.string.services_deliveri_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.relativeLayoutBaggage:
                showSnackBar(getResources().getString(R.string.services_salon_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.relativeLayoutMeetingSign:
                showSnackBar(getResources().getString(R.string.services_meeting_snackbar_text), snackBarView, LONG_SNACK);
                break;

            case R.id.relativeLayoutPremium:
                showSnackBar(getResources().getString(R.string.services_premium_snackbar_text), snackBarView, MED_SNACK);
                break;

            case R.id.relativeLayoutUniversal:
                showSnackBar(getResources().getString(R.string.services_universal_snackbar_text), snackBarView, MED_SNACK);
                break;

            default:
                break;
        }

        // Returns true for every view, consuming the long click so no ordinary click follows it;
        // any id outside the six rows falls to default and shows nothing.
        return true;
    }

    /**
     * Метод, который показывает SnackBar сообщение.
     *
     * @param centerPattern текст сообщения.
     * @param view          View, в котором показывается сообщение.
     * @param duration      время показа сообщения.
     */
    private void showSnackBar(String centerPattern, View view, short duration) {
        // Forwards text, anchor and duration unchanged, so every snack bar here goes through the
        // same Utils call.
        Utils.showSnackBar(centerPattern, view, duration);
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // Only logs; no state changes when a snack bar message is clicked.
        Log.d("OptimalTaxi", "SnackBar message is closed");
    }

    /**
     * Этот метод возвращает в MainActivity данные об дополнительных услугах,
     * которые выбрал пользователь в приложении, и закрывает экран.
     */
    private void saveAdditionalServices() {
        // A fresh intent with no action or data, used only to carry the extras for setResult.
        Intent intent = new Intent();

        // Each key here matches the one read in getIntentDataFromMainActivity, so a result passed
        // back in as extras restores the same state; renaming a key on one side breaks that round
        // trip.
        intent.putExtra("additional_services_main_activity_check", checkBoxCheck.isChecked());

        // The car class is sent as five separate booleans rather than one value, so a receiver
        // must check all five flags to learn the class.
        intent.putExtra("additional_services_main_activity_standard", radioButtonStandart.isChecked());
        intent.putExtra("additional_services_main_activity_premium", radioButtonPremium.isChecked());
        intent.putExtra("additional_services_main_activity_universal", radioButtonUniversal.isChecked());
        intent.putExtra("additional_services_main_activity_micro_bus", radioButtonMicroAutoBus.isChecked());
        intent.putExtra("additional_services_main_activity_driver", radioButtonFlexibleTariff.isChecked());

        // The baggage box travels under the salon key and the flexible tariff under the driver
        // key; receivers go by these keys, not by the widget names.
        intent.putExtra("additional_services_main_activity_salon", checkBoxBaggage.isChecked());
        intent.putExtra("additional_services_main_activity_animal", checkBoxAnimal.isChecked());
        intent.putExtra("additional_services_main_activity_conditioner", checkBoxConditioner.isChecked());
        intent.putExtra("additional_services_main_activity_courier", checkBoxCourierDelivery.isChecked());
        intent.putExtra("additional_services_main_activity_baby_chair", checkBoxBabyChair.isChecked());
        intent.putExtra("additional_services_main_activity_meeting", checkBoxMeetingSign.isChecked());
        intent.putExtra("additional_services_main_activity_i_will_smoke", checkBoxWillSmoke.isChecked());
        intent.putExtra("additional_services_main_activity_non_smoked_driver", checkBoxNonsmokingDriver.isChecked());

        // setResult is called before finish so the result is attached when the screen closes.
        setResult(RESULT_OK, intent);

        // Cleared on the save path as well as in the cancel branch of onClick, so both exits leave
        // MainActivity's static flag false.
        MainActivity.isHideApp = false;

        finish();
    }

    /**
     * Этот метод получает данные об дополнительных услугах, которые выбрал пользователь в приложении.
     */
    private void getIntentDataFromMainActivity() {
        // Missing extras fall back to false for every control except Standard, which defaults to
        // true, so opening the screen with no extras preselects the standard class.
        checkBoxCheck.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_check", false));

        // Order matters: Standard is restored first and later classes override it. Example: extras
        // with standard false and premium true leave Standard unchecked; Premium's checked
        // callback then runs selectedCarClass, leaving Premium as the only class set. If two
        // classes arrive true, the later line wins.
        radioButtonStandart.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_standard", true));
        radioButtonPremium.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_premium", false));
        radioButtonUniversal.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_universal", false));
        radioButtonMicroAutoBus.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_micro_bus", false));
        radioButtonFlexibleTariff.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_driver", false));

        checkBoxBaggage.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_salon", false));
        checkBoxAnimal.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_animal", false));
        checkBoxConditioner.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_conditioner", false));
        checkBoxCourierDelivery.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_courier", false));
        checkBoxBabyChair.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_baby_chair", false));
        checkBoxMeetingSign.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_meeting", false));
        // Both smoking flags are restored as given, without the exclusivity rule, because
        // setChecked does not trigger the click listener.
        checkBoxWillSmoke.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_i_will_smoke", false));
        checkBoxNonsmokingDriver.setChecked(getIntent().getBooleanExtra("additional_services_main_activity_non_smoked_driver", false));
    }
}
