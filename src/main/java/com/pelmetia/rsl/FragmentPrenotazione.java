/*
 * Drives one booking form, for either an outbound or a return leg, and turns it into an
 * RslObjPrenotazione. onCreate sets return mode from the argument string and takes the hosting
 * ActivityPrenotazione. onCreateView binds every widget, fills the three spinners from RslModel,
 * wires the steppers and pickers, and seeds the date and time fields. The pickers write the five
 * date and time fields, and updateDisplay copies them into the date and time text fields, which
 * getPrenotazione later reads back. checkInput validates with dialogs and field errors and calls
 * getPrenotazione; both need onCreateView to have run, because they read the bound views.
 */
package com.pelmetia.rsl;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentPrenotazione#newInstance} factory method to
 * create an instance of this fragment.
 */

public class FragmentPrenotazione extends Fragment  {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "AndataRitorno";
    private static final String ARG_PARAM2 = "PrenotazioneAndata";

    private static String ST_INIT = "INIT";
    private static String ST_CALLED = "CALLED";
    private static String ST_ERROR = "ERROR";
    private static String ST_RESPONSE = "RESPONSE";
    
    /**
     * Leg label passed in the arguments; it is shown in vLblAndataRitorno and compared with
     * R.string.ritorno to decide return mode.
     */
    private String mAndataRitorno;
    
    private TextView vLblAndataRitorno = null;
    ActivityPrenotazione mCurrentActivity = null;
    /**
     * True when this form is the return leg; it enables defaults taken from the outbound booking
     * and the return-after-outbound check in checkInput.
     */
    Boolean ritorno=false;
    private Spinner vSpinnerTipoPartenza=null;
    private Spinner vSpinnerTipoArrivo=null;
    private Spinner vSpinnerPagamento=null;
    
    private EditText vTextNumPersone=null;
    private EditText vTextNumBagagli=null;
    
    private TextView vlblPartenza = null;
    private TextView vlblDestinazione = null;
    
    private EditText vTextDettaglioPartenza=null;
    private EditText vTextDettaglioDestinazione=null;
    
    private EditText vTextData;
    private EditText vTextOrario;
    private EditText vTextNote;
    
    private Button vPersoneGiu;
    private Button vPersoneSu;
    private Button vBagagliGiu;
    private Button vBagagliSu;
    
      
    private View focusView = null;
    RslModel mRslModel = null;
    /**
     * Outbound booking taken from the host activity; when it is null, a return form falls back to
     * the current date and time.
     */
    RslObjPrenotazione andata;
 
    /**
     * Picker state; mMonth is zero-based as in Calendar, so updateDisplay adds one before
     * formatting.
     */
    protected  int mYear;
    protected  int mMonth;
    protected  int mDay;

    protected  int mHour;
    protected  int mMinute;
    
    
    /**
     * Stores the leg label under ARG_PARAM1; onCreate reads it back and expects it to be present.
     */
    public static FragmentPrenotazione newInstance(String param1 ) {
        FragmentPrenotazione fragment = new FragmentPrenotazione();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPrenotazione() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ritorno= savedInstanceState.getBoolean("ritorno");
        }
        if (getArguments() != null) {
            mAndataRitorno = getArguments().getString(ARG_PARAM1);
        }
        // Return mode is true only when the argument equals the R.string.ritorno text exactly;
        // this runs after the saved-state restore, so it decides the final value.
        if (mAndataRitorno.compareTo(getResources().getString(R.string.ritorno) ) == 0){
            ritorno= true;
        } else {
            ritorno=false;
        }

        // The cast requires the host to be an ActivityPrenotazione; every listener and
        // getPrenotazione use this reference, so it must be set before onCreateView.
        mCurrentActivity = (ActivityPrenotazione) getActivity();
        mRslModel = RslModel.getInstance();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate restores.
        outState.putBoolean("ritorno", ritorno);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.fragment_prenotazione, container, false);
        mRslModel = RslModel.getInstance();
        // Read each time the view is built, so a recreated return form sees the activity's current
        // outbound booking.
        andata = mCurrentActivity.getAndata();

        vLblAndataRitorno =(TextView) view.findViewById(R.id.lblAndataRitorno);
        vSpinnerTipoPartenza = (Spinner) view.findViewById(R.id.spinnerTipoPartenza);
        vSpinnerTipoArrivo = (Spinner) view.findViewById(R.id.SpinnerTipoArrivo);
        vSpinnerPagamento = (Spinner) view.findViewById(R.id.spinnerPagamento);
        vTextNumPersone = (EditText) view.findViewById(R.id.editPersone);
        vTextNumBagagli = (EditText) view.findViewById(R.id.editBagagli);
        vlblPartenza = (TextView) view.findViewById(R.id.lblDettaglioPartenza);
        vlblDestinazione = (TextView) view.findViewById(R.id.lblDettaglioDestinazione);
        vTextDettaglioPartenza = (EditText)view.findViewById(R.id.editPartenza);
        // Hides the soft keyboard when an Enter key event arrives; event is null for plain editor
        // actions, hence the check. Returning false leaves the default action handling in place.
        vTextDettaglioPartenza.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //if user clicks enter, we hide the keypad
                if (event != null&&(event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager in = (InputMethodManager) mCurrentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(vTextDettaglioPartenza.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }       
                return false;
            }
        });
        vTextDettaglioDestinazione = (EditText) view.findViewById(R.id.editDestinazione);
        vTextData = (EditText) view.findViewById(R.id.editData);
        vTextOrario = (EditText) view.findViewById(R.id.EditOra);
        vTextNote = (EditText) view.findViewById(R.id.editNote);
        vPersoneGiu = (Button) view.findViewById(R.id.buttonPersoneGiu);
        vPersoneSu = (Button) view.findViewById(R.id.buttonPersoneSu);
        vBagagliGiu = (Button) view.findViewById(R.id.buttonBagagliGiu);
        vBagagliSu = (Button) view.findViewById(R.id.buttonBagagliSu);
        
        vLblAndataRitorno.setText(mAndataRitorno);

        // Both type spinners share one adapter over RslModel's type list, so the same position
        // yields the same String object in each; checkInput relies on that when it compares the
        // selections with ==.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCurrentActivity,android.R.layout.simple_spinner_item,mRslModel.getListaTipi());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vSpinnerTipoPartenza.setAdapter(adapter); 
        vSpinnerTipoArrivo.setAdapter(adapter); 
        
        // Payment choices come from RslModel for this activity; getPrenotazione sends back the
        // description that is selected.
        ArrayAdapter<String> adapterPag  = new ArrayAdapter<String>(mCurrentActivity,android.R.layout.simple_list_item_1, mRslModel.getListaPagamenti(mCurrentActivity));
        adapterPag.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vSpinnerPagamento.setAdapter(adapterPag);
        // The steppers keep passengers within 1..20 and bags within 0..20, e.g. at 1 passenger the
        // down button leaves the value unchanged. Each reads the field with Integer.parseInt, so
        // the field must hold an integer.
        vPersoneGiu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 int newValue = Integer.parseInt(vTextNumPersone.getText().toString());
                  if(newValue > 1){
                      newValue--;
                      vTextNumPersone.setText(Integer.toString(newValue));
                  }
             }
        });

        vPersoneSu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 int newValue = Integer.parseInt(vTextNumPersone.getText().toString());
                  if(newValue < 20){
                      newValue++;
                      vTextNumPersone.setText(Integer.toString(newValue));
                  }
             }
        });

        vBagagliGiu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 int newValue = Integer.parseInt(vTextNumBagagli.getText().toString());
                  if(newValue > 0){
                      newValue--;
                      vTextNumBagagli.setText(Integer.toString(newValue));
                  }
             }
        });

        vBagagliSu.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 int newValue = Integer.parseInt(vTextNumBagagli.getText().toString());
                  if(newValue < 20){
                      newValue++;
                      vTextNumBagagli.setText(Integer.toString(newValue));
                  }
             }
        });

        // Opens a date picker seeded from mYear, mMonth and mDay; a chosen date is stored and both
        // text fields are refreshed through updateDisplay. The seed values are set later in this
        // method, before any click can happen.
        vTextData.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                DatePickerDialog mDatePicker = new DatePickerDialog(mCurrentActivity, new DatePickerDialog.OnDateSetListener() {
                
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                        updateDisplay();
                    }
                }, mYear, mMonth, mDay);
                 mDatePicker.setTitle("Select Day");
                 mDatePicker.show();
            }
        });

        // For a return leg with a known outbound booking, the defaults are the outbound date
        // (yyyy-MM-dd) and time (HH:mm). The time is applied in a second Calendar pass that
        // overwrites only hour and minute. If a parse throws, the remaining fields keep their
        // earlier values, which are 0 on a fresh fragment.
        if ((ritorno )&& (andata != null)){
            /* se siamo in fase di ritorno, e se i dati dell'andata sono disponibili lo usiamo per valorizzare la data di default*/
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            try {
                Date date = sdf.parse(andata.getData());
                Date time = stf.parse(andata.getOrario());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTime(time);
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
            } catch (java.text.ParseException e) {
            }
        } else {  /* usiamo la data corrente */
            // Otherwise every picker field is seeded from the device clock.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        }
        
        // Time picker seeded from mHour and mMinute, in 24-hour mode when the device setting asks
        // for it; the chosen time is written back and shown through updateDisplay.
        vTextOrario.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                TimePickerDialog mTimePicker = new TimePickerDialog(mCurrentActivity, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        mHour = selectedHour ;
                        mMinute = selectedMinute ;
                        updateDisplay();
                    }
                }, mHour, mMinute, DateFormat.is24HourFormat(mCurrentActivity));
                 mTimePicker.setTitle("Select Time");
                 mTimePicker.show();
            }
        });
        // Writes the seeded date and time into the text fields, so getPrenotazione has values even
        // if no picker was opened.
        updateDisplay();
        
        // Shows or hides the departure detail from the selected type's getVisibile code, visible
        // only for 0 or 1; the label takes the type's reference caption. checkInput does not
        // require a field while it is hidden.
        vSpinnerTipoPartenza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition,long pId) {
                RslObjTipoServizio tipo = mRslModel.getTipo(pPosition);
                vlblPartenza.setText(tipo.getCamporiferimento());
                int visibility = View.GONE;
                if ( (tipo.getVisibile()==0) || (tipo.getVisibile()==1) )
                    visibility=View.VISIBLE;

                vlblPartenza.setVisibility(visibility);
                vTextDettaglioPartenza.setVisibility(visibility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> pArg0) {
                vlblPartenza.setText("Partenza");
                vlblPartenza.setVisibility(View.GONE);
                vTextDettaglioPartenza.setVisibility(View.GONE);
            }
        });

          // Same rule for the destination detail, but visible for 0 or 2; so 0 shows both details,
          // 1 only the departure and 2 only the destination.
          vSpinnerTipoArrivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                  RslObjTipoServizio tipo = mRslModel.getTipo(pPosition);
                  vlblDestinazione.setText(tipo.getCamporiferimento());
                  int visibility = View.GONE;
                  if ( (tipo.getVisibile()==0) || (tipo.getVisibile()==2) )
                      visibility=View.VISIBLE;

                  vlblDestinazione.setVisibility(visibility);
                  vTextDettaglioDestinazione.setVisibility(visibility);
              }

              @Override
              public void onNothingSelected(AdapterView<?> pArg0) {
                  vlblDestinazione.setText("Destinazione");
                  vlblDestinazione.setVisibility(View.GONE);
                  vTextDettaglioDestinazione.setVisibility(View.GONE);
              }
          });
        return view;
    }
        

    /**
     * Builds a booking request from the current widget state plus the user profile in the default
     * SharedPreferences. Counts are parsed from the stepper fields, spinner texts are mapped back
     * to type codes, and the request object converts the localized date and time strings.
     */
    public  RslObjPrenotazione getPrenotazione(){
        RslObjPrenotazione req = new  RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_PRENOTA_JSON);
        req.setPersone(Integer.parseInt(vTextNumPersone.getText().toString()));
        req.setBagagli(Integer.parseInt(vTextNumBagagli.getText().toString()));
        // If either type lookup throws, both codes become "undefined", including a departure code
        // that was already set.
        try {
            req.setTipoServizioPartenza(mRslModel.getTipo(vSpinnerTipoPartenza.getSelectedItem().toString()).getCodice());
            req.setTipoServizioDestinazione(mRslModel.getTipo(vSpinnerTipoArrivo.getSelectedItem().toString()).getCodice());
        } catch (Exception ignored){
            req.setTipoServizioPartenza("undefined");
            req.setTipoServizioDestinazione("undefined");
        }
        req.setPartenza(vTextDettaglioPartenza.getText().toString());
        req.setDestinazione(vTextDettaglioDestinazione.getText().toString());
        req.setDataFromLocalized(vTextData.getText().toString(), mCurrentActivity);
        req.setOrarioFromLocalized(vTextOrario.getText().toString(), mCurrentActivity);
        req.setNote(vTextNote.getText().toString());
        req.setPagamentoDescr(vSpinnerPagamento.getSelectedItem().toString(), mCurrentActivity);
        req.setGetRecord("SI");
        // Missing preferences fall back to empty strings, so an unset profile gives an anagrafica
        // of a single space.
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(mCurrentActivity);
        req.setAnagrafica(sp.getString("pref_nome", "")+" "+sp.getString("pref_cognome", ""));
        req.setPrefix(sp.getString("pref_prefix_list", ""));
        req.setTelefono(sp.getString("pref_telefono", ""));
        req.setEmail(sp.getString("pref_email", ""));
        req.setApp("2");
        return req;
    }
    
    /**
     * Returns false as soon as a group fails. The spinner checks run in order (departure chosen,
     * arrival chosen, not the same type), and a failing one shows one OK dialog and skips the
     * rest. Only when all pass are the visible detail fields checked for emptiness, both able to
     * show an error, and for a return leg the date order.
     */
    Boolean checkInput(){
        Boolean result = true;
        
        if (  (vSpinnerTipoPartenza != null) && (vSpinnerTipoPartenza.getSelectedItem() ==null))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( mCurrentActivity);
            builder.setMessage(mRslModel.getLocalResource("error_field_required_tp_part", mCurrentActivity))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            result=false;
            
        } else {
        
         if (vSpinnerTipoArrivo.getSelectedItem() ==null){
             AlertDialog.Builder builder = new AlertDialog.Builder( mCurrentActivity);
             builder.setMessage(mRslModel.getLocalResource("error_field_required_tp_dest", mCurrentActivity))
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                         }
                     });
             AlertDialog alert = builder.create();
             alert.show();
             result=false;
         }else {
             // The same selected object in both spinners means the same type; this is rejected
             // unless that type's code is TSF_BRE.
             if ((vSpinnerTipoArrivo.getSelectedItem() == vSpinnerTipoPartenza.getSelectedItem()) &&
                 ((mRslModel.getTipo(vSpinnerTipoArrivo.getSelectedItem().toString()).getCodice().compareTo("TSF_BRE") != 0) &&
                 (mRslModel.getTipo(vSpinnerTipoPartenza.getSelectedItem().toString()).getCodice().compareTo("TSF_BRE") != 0))){
               AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
               builder.setMessage(mRslModel.getLocalResource("error_field_dest_part_uguali", mCurrentActivity))
                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                         }
                     });
               AlertDialog alert = builder.create();
               alert.show();
               result = false;
               
           } else {
             // A detail field is required only while its type makes it visible.
             if ((vTextDettaglioPartenza.getVisibility() == View.VISIBLE) && (vTextDettaglioPartenza.getText().length() == 0)){
               vTextDettaglioPartenza.setError(getString(R.string.error_field_required));
               focusView = vlblPartenza;
               result = false;
             }
             if ((vTextDettaglioDestinazione.getVisibility() == View.VISIBLE) && (vTextDettaglioDestinazione.getText().length() == 0)){
               vTextDettaglioDestinazione.setError(getString(R.string.error_field_required));
               focusView = vlblPartenza;
               result = false;
             }

             // Re-reads the outbound booking from the activity and parses its values and this
             // form's values (via getPrenotazione) with the same yyyy-MM-dd and HH:mm patterns.
             if (ritorno) {
               andata = mCurrentActivity.getAndata();
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
               SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
               // If any of the four strings fails to parse, the order check is skipped and result
               // keeps its value so far.
               try {
                 Date dateAndata = sdf.parse(andata.getData());
                 Date timeAndata = stf.parse(andata.getOrario());
                 Date dateRitorno = sdf.parse(getPrenotazione().getData());
                 Date timeRitorno = stf.parse(getPrenotazione().getOrario());

                 // Dates are compared first, and the time matters only on the same day: outbound
                 // 10:30 and return 09:00 on the same day fails, while 09:00 on a later day
                 // passes.
                 if (dateRitorno.compareTo(dateAndata) < 0) {
                   AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
                   builder.setMessage(mCurrentActivity.getResources().getString(R.string.err_dataritorno_minore_datapartenza))
                         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                           }
                         });
                   AlertDialog alert = builder.create();
                   alert.show();
                   result = false;
                 } else if ((dateRitorno.compareTo(dateAndata) == 0) && (timeRitorno.compareTo(timeAndata) < 0)) {
                   AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
                   builder.setMessage(mCurrentActivity.getResources().getString(R.string.err_oraritorno_minore_orapartenza))
                         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                           }
                         });
                   AlertDialog alert = builder.create();
                   alert.show();
                   result = false;
                 }
               } catch (java.text.ParseException ignored) {
               }
             }
           }
         }
      }
      return result;
    }
    /**
     * Rebuilds both text fields from the picker fields. The date goes to RslModel as
     * year-month-day with an unpadded 1-based month, e.g. mMonth 0 and mDay 7 give the parts 1 and
     * 7. Minutes are padded to two digits, so hour 9 and minute 5 give "9:05".
     */
    protected void updateDisplay() {

        String dataInput = mYear +"-"+ (mMonth + 1) +"-"+ mDay;
        vTextData.setText(RslModel.formattaData(mCurrentActivity, dataInput));
        NumberFormat formatter = new DecimalFormat("00");
        String s = formatter.format( mMinute );
        String oraInput = mHour + ":" + s;
        vTextOrario.setText(RslModel.formattaOra(mCurrentActivity, oraInput));

    }

}
