/*
 * Binds each ModelMedicine in arrOfPillList to a row showing its name, its dosage, a photo or
 * colour badge, and an active or suspended icon. onBindViewHolder stores the row's adapter
 * position in the tag of rltCellPillMain. The holder's click listener reads that tag back and
 * opens AddPillActivity with "IsAddUpdate" set to "2" and the tapped item. The list is read
 * directly on every bind, so changes to it appear only after the adapter is notified.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.activity.AddPillActivity
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelMedicine
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

class PillListAdapter(var context: Context, var arrOfPillList: ArrayList<ModelMedicine>) : RecyclerView.Adapter<PillListAdapter.CustomViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // With a null root, the cell layout's own width and height attributes are not applied, so
        // the row gets the layout manager's default layout params.
        return CustomViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_of_pill_adapter, null))
    }

    override fun getItemCount(): Int {
        return arrOfPillList.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.tvCellMedicineName.text = arrOfPillList[position].mName
        holder.tvCellDosage.text = arrOfPillList[position].mDosage
        // mColorPhotoType decides how mColorPhoto is read: "1" as a Glide image source, "2" or
        // empty as no photo, "3" as an index into colorArray (e.g. "2" gives the third colour).
        // A colour clears any image a recycled view still shows; any other value leaves it.
        when (arrOfPillList[position].mColorPhotoType) {
            "1" -> Glide.with(context).load(arrOfPillList[position].mColorPhoto).into(holder.civDosagePhotoColor)
            "2", "" -> {
                (holder.civDosagePhotoColor.background.mutate() as GradientDrawable).setColor(Color.parseColor("#FFFFFF"))
                // The white fill covers any colour that an earlier "3" bind left on the recycled
                // background, before the none icon is shown.
                Glide.with(context).load(R.drawable.ic_none).into(holder.civDosagePhotoColor)
            }
            "3" -> {
                Glide.with(context).clear(holder.civDosagePhotoColor)
                // mColorPhoto must parse as an Int within the bounds of colorArray; otherwise
                // toInt or the array access throws during binding.
                val arrColor = context.resources.getIntArray(R.array.colorArray)
                (holder.civDosagePhotoColor.background.mutate() as GradientDrawable).setColor(arrColor[arrOfPillList[position].mColorPhoto.toInt()])
            }
        }

        // Only the exact string "true" counts as active; "false", empty or any other text shows
        // the suspend icon, and both branches make the icon visible.
        if (arrOfPillList[position].mIsActive == "true") {
            holder.civDosagePhotoColorSuspend.visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.ic_user_active).into(holder.civDosagePhotoColorSuspend)
        } else {
            holder.civDosagePhotoColorSuspend.visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.ic_suspend).into(holder.civDosagePhotoColorSuspend)
        }

        // The tag is set on every bind because holders are reused; onClick recovers the item index
        // from this tag.
        holder.rltCellPillMain.tag = position


    }


    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var civDosagePhotoColor: CircleImageView = view.findViewById(R.id.civDosagePhotoColor)
        var civDosagePhotoColorSuspend: ImageView = view.findViewById(R.id.civDosagePhotoColorSuspend)
        var tvCellMedicineName: TextView = view.findViewById(R.id.tvCellMedicineName)
        var tvCellDosage: TextView = view.findViewById(R.id.tvCellDosage)
        var rltCellPillMain: LinearLayout = view.findViewById<LinearLayout>(R.id.rltCellPillMain).also { it.setOnClickListener(this) }

        override fun onClick(view: View) {
            if (view.id == R.id.rltCellPillMain) {
                val clickedPosition = view.tag as Int
                val intent = Intent(context, AddPillActivity::class.java)
                intent.putExtra("IsAddUpdate", "2")
                // The item is passed to AddPillActivity as a Serializable extra, so ModelMedicine
                // must implement Serializable.
                intent.putExtra("ArrayOfMedicine", arrOfPillList[clickedPosition])
                context.startActivity(intent)
            }
        }

    }


}
