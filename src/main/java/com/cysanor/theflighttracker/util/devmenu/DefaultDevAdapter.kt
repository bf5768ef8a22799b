/*
 * Shows developer-menu entries in a RecyclerView, built up by chained add calls that append models
 * and return the adapter. Each model's layoutId serves as its view type, so onCreateViewHolder
 * inflates that layout directly and wraps it in a matching holder. onBindViewHolder then switches
 * on the model's type, casts the holder's root view and fills it. The layout tied to each type
 * must have a root view of the class that the bind step casts to.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R

class DefaultDevAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var models : MutableList<DevItem> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(viewType, parent, false)

        // Layouts not listed here fall back to a TextHolder.
        return when(viewType) {
            (R.layout.devmenu_button) -> {
                return ButtonHolder(view)
            }
            (R.layout.devmenu_text) -> {
                return TextHolder(view)
            }
            (R.layout.devmenu_edittext) -> {
                return EditTextHolder(view)
            }
            else -> TextHolder(view)
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        // The model type must agree with its layoutId, since each branch casts the holder and the
        // root view without checks; a mismatch throws ClassCastException.
        val model = models[position]
        when(model.type) {
            DevItemTypes.Text -> {
                val model = model as TextModel
                val holder : TextHolder = holder as TextHolder
                val textView: TextView = holder.itemView as TextView
                textView.text = model.label
            }
            DevItemTypes.TextValue -> {
                val model = model as TextValueModel
                val holder : TextHolder = holder as TextHolder
                val textView: TextView = holder.itemView as TextView
                // A null value is concatenated as the text "null".
                textView.text = model.label + " = " + model.value
            }
            DevItemTypes.Button -> {
                val model = model as ButtonModel
                val holder : ButtonHolder = holder as ButtonHolder
                val textView: Button = holder.itemView as Button
                textView.text = model.label
                // Rebinding replaces the listener, so a recycled button runs the action of the
                // model now bound at its position.
                textView.setOnClickListener {
                    model.function.invoke()
                }
            }
            DevItemTypes.EditText -> {
                val model = model as EditTextModel
                val holder : EditTextHolder = holder as EditTextHolder
                val textView: EditText = holder.itemView as EditText
                textView.hint = model.hint
                // A click on the field hands the model's callback to a new DevMenuEditTextPopup
                // through its result property.
                holder.itemView.setOnClickListener {

                    DevMenuEditTextPopup(context).result = model.function

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return this.models.size
    }

    /**
     * Returning the layout resource id lets onCreateViewHolder inflate viewType as-is.
     */
    override fun getItemViewType(position: Int): Int {
        return models[position].layoutId
    }



    /**
     * Each add call appends one model and returns this, so calls can be chained.
     */
    fun addTextItem(label: String): DefaultDevAdapter {
        this.models.add(TextModel(label))
        return this
    }

    fun addTextValueModel(label: String, value: String?): DefaultDevAdapter {
        this.models.add(TextValueModel(label, value))
        return this
    }

    fun addButtonModel(label: String, function: () -> Unit): DefaultDevAdapter {
        this.models.add(ButtonModel(label, function))
        return this
    }

    fun addEditTextModel(hint: String, function: (String) -> Unit): DefaultDevAdapter {
        this.models.add(EditTextModel(hint, function))
        return this
    }

}
