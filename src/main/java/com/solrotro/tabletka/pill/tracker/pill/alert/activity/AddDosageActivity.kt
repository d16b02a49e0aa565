/*
 * Lets the user type a dosage amount, pick a unit on a wheel, and returns the two joined as one
 * text result to the screen that opened it. attachBaseContext wraps the context through
 * LocaleHelper first, so resources load in the chosen language. onCreate then binds the views,
 * wires the two click targets and fills the picker from dosageType. The Done path sends the amount
 * and the unit back together as the "Dosage" extra.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper

class AddDosageActivity : AppCompatActivity(), View.OnClickListener {


    lateinit var context: Context
    lateinit var etDosage: EditText
    lateinit var npUnits: NumberPicker
    lateinit var tvDone: TextView
    lateinit var ivBack: ImageView
    /**
     * The picker's value is an index into this array, so reordering or inserting entries changes
     * which unit a given index means.
     */
    var dosageType = arrayOf(
        "PILLS",
        "CC",
        "ML",
        "GR",
        "MG",
        "DROPS",
        "PIECES",
        "PUFFS",
        "UNITS",
        "TEA SPOON",
        "TABLE SPOON",
        "PATCH",
        "MCG",
        "IU",
        "MEQ",
        "CARTON",
        "SPRAY"
    )
    /**
     * This is passed to setResult as the result code, so the caller must check for 123 to read the
     * dosage.
     */
    private val REQUEST_CODE_DOSAGE = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_dosage)
        supportActionBar!!.hide()
        context = this
        initDefine()
        initAction()
        setUnitPicker()
    }

    override fun attachBaseContext(newBase: Context?) {
        val context = newBase!!.let { LocaleHelper.setLocale(it) }
        super.attachBaseContext(context)

    }
    private fun setUnitPicker() {
        npUnits.minValue = 0
        // The range 0..16 matches the 17 units, so npUnits.value is always a valid index into
        // dosageType.
        npUnits.maxValue = dosageType.size - 1
        npUnits.displayedValues = dosageType
    }

    private fun initDefine() {
        etDosage = findViewById(R.id.etDosage)
        npUnits = findViewById(R.id.npUnits)
        tvDone = findViewById(R.id.tvDone)
        ivBack = findViewById(R.id.ivBack)
    }

    private fun initAction() {
        tvDone.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id==R.id.ivBack){
            finish()
        }else if (v.id==R.id.tvDone){
            // Only emptiness is checked, so any non-empty text is accepted, including spaces or
            // non-numeric input.
            if (etDosage.text.isNotEmpty()){
                val returnIntent = Intent()
                // For example, "2" with the picker on index 4 gives "2 MG".
                returnIntent.putExtra("Dosage", etDosage.text.toString()+" "+dosageType[npUnits.value])
                setResult(REQUEST_CODE_DOSAGE, returnIntent)
                finish()
            }else{
                Toast.makeText(context, context.resources.getText(R.string.str_enter_dosage_value), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
