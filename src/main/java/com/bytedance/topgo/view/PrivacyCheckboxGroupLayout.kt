/*
 * Shows up to three agreement checkbox rows from an AgreementBean and tracks which agreements the
 * user accepted. The init block inflates the row layout and binds its nine child views, throwing
 * if any is absent. bindAgreements then fills mAgreementList, renders each item's HTML copy into
 * its row, attaches row click listeners and redraws the checkboxes. The agreed flags live on the
 * AgreementItemBean objects in mAgreementList, so refreshCheckboxes must run after any change to
 * them to update the icons, and allRequiredAgreed reads the same flags.
 */
package com.bytedance.topgo.view

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.AgreementItemBean
import com.volcengine.corplink.R
import unnamed.AgreementClickListener
import unnamed.ClickableMovement
import unnamed.OtpBinding
import unnamed.UrlSpanClickListener
import unnamed.ValueCallback

/**
 * checkbox组合控件
 */
class PrivacyCheckboxGroupLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {

    /**
     * Always assigned a non-null binding in init, so the ?. accesses below always reach the views.
     */
    private val bindings: OtpBinding?

    // 协议勾选框列表
    var mAgreementList = ArrayList<AgreementItemBean>()

    var clickListener: ValueCallback<Any>? = null

    init {
        // Inflating with attachToRoot false and then calling addView makes the inflated root a
        // single child of this layout, and that root is cast to ConstraintLayout for the binding.
        val firstLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_privacy_checkbox_group, this, false)
        addView(firstLayout)

        // 缺少必需的子控件时抛出的异常
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: ".plus(firstLayout.resources.getResourceName(id))
        )

        // 逐个查找必需的子控件
        val cbPrivacy = ViewBindings.findChildViewById<AppCompatImageView>(firstLayout, R.id.cb_privacy)
            ?: throw missingView(R.id.cb_privacy)
        val cbPrivacy2 = ViewBindings.findChildViewById<AppCompatImageView>(firstLayout, R.id.cb_privacy2)
            ?: throw missingView(R.id.cb_privacy2)
        val cbPrivacy3 = ViewBindings.findChildViewById<AppCompatImageView>(firstLayout, R.id.cb_privacy3)
            ?: throw missingView(R.id.cb_privacy3)
        val layoutCheckbox1 = ViewBindings.findChildViewById<LinearLayout>(firstLayout, R.id.layout_checkbox1)
            ?: throw missingView(R.id.layout_checkbox1)
        val layoutCheckbox2 = ViewBindings.findChildViewById<LinearLayout>(firstLayout, R.id.layout_checkbox2)
            ?: throw missingView(R.id.layout_checkbox2)
        val layoutCheckbox3 = ViewBindings.findChildViewById<LinearLayout>(firstLayout, R.id.layout_checkbox3)
            ?: throw missingView(R.id.layout_checkbox3)
        val tvPrivacy = ViewBindings.findChildViewById<TextView>(firstLayout, R.id.tv_privacy)
            ?: throw missingView(R.id.tv_privacy)
        val tvPrivacy2 = ViewBindings.findChildViewById<TextView>(firstLayout, R.id.tv_privacy2)
            ?: throw missingView(R.id.tv_privacy2)
        val tvPrivacy3 = ViewBindings.findChildViewById<TextView>(firstLayout, R.id.tv_privacy3)
            ?: throw missingView(R.id.tv_privacy3)

        bindings = OtpBinding(
            firstLayout as ConstraintLayout,
            cbPrivacy,
            cbPrivacy2,
            cbPrivacy3,
            layoutCheckbox1,
            layoutCheckbox2,
            layoutCheckbox3,
            tvPrivacy,
            tvPrivacy2,
            tvPrivacy3
        )
    }

    companion object {
        /**
         * Index of the first row; the second and third rows use the literals 1 and 2.
         */
        const val FIRST_INDEX = 0
    }


    /**
     * 同意所有必选协议
     */
    fun agreeRequired() {
        // Only required items are switched on; optional items keep their state, and the icons are
        // redrawn afterwards.
        mAgreementList.forEach {
            if (it.isRequired) {
                it.isAgreed = true
            }
        }
        refreshCheckboxes()
    }

    /**
     * 所有必选协议是否已同意
     */
    fun allRequiredAgreed(): Boolean {
        // An empty list yields true. For example, a required agreed item plus an optional unagreed
        // one gives true, while any required unagreed item gives false.
        return mAgreementList.all {
            !it.isRequired || it.isAgreed
        }
    }

    /**
     * 获取指定索引的协议子项
     */
    fun getAgreementItem(index: Int): AgreementItemBean? {
        // Only indices 0 to 2 map to rows. Index 3 returns null, and index 2 with a one-item list
        // also returns null through getOrNull.
        if (index < FIRST_INDEX || index > 2) return null
        if (mAgreementList.isEmpty()) return null
        return mAgreementList.getOrNull(index)
    }

    /**
     * TextView加载html富文本
     */
    private fun setTextContent(targetTv: TextView, content: String) {
        targetTv.text = Html.fromHtml(content)
        targetTv.movementMethod = ClickableMovement.getInstance()
        // The text is read back from the TextView rather than taken from the fromHtml result, and
        // the links are rewritten only if that text is Spannable.
        val text = targetTv.text
        if (text is Spannable) {
            val spannable = targetTv.text as Spannable
            // URL spans and their bounds are read from the original text before clearSpans empties
            // the copy, so each replacement lands on the same range; a link over characters 4–9
            // gets its listener and colour span on 4–9.
            val spans: Array<URLSpan> =
                spannable.getSpans(0, text.length, URLSpan::class.java)
            val ssb = SpannableStringBuilder(spannable)
            // This also drops any other HTML styling, leaving only the spans added in the loop.
            ssb.clearSpans() //should clear old spans
            for (urlc in spans) {
                val l = UrlSpanClickListener(this, urlc, 3)
                val start = spannable.getSpanStart(urlc)
                val end = spannable.getSpanEnd(urlc)
                //注意这里的Flags设置，使用 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE。
                ssb.setSpan(l, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val noUnderLineSpan = object : UnderlineSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        // Link text is painted in blue_base from the application context's
                        // resources.
                        ds.color = TopGoApplication.appContext.resources.getColor(R.color.blue_base)
                        ds.isUnderlineText = false // 去除超链接的下划线
                    }
                }
                ssb.setSpan(noUnderLineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            targetTv.text = ssb
        }
    }

    /**
     * 绑定协议列表bean
     */
    fun bindAgreements(agreementBean: AgreementBean) {
        // Clearing first means a repeated call replaces the items instead of appending to them.
        mAgreementList.clear()

        if (agreementBean.agreementList.isNullOrEmpty()) {
            // A null or empty list falls back to one required item whose copy is the privacy
            // protocol label, so the first row still gets text.
            mAgreementList.add(AgreementItemBean().apply {
                copy = TopGoApplication.appContext.getString(R.string.privacy_protocol_label)
                isRequired = true
            })
        } else {
            agreementBean.agreementList?.let { mAgreementList.addAll(it) }
        }

        // Items past index 2 stay in the list and still count in allRequiredAgreed, but get no
        // row. An item with null copy leaves its row's text as it was.
        bindings?.let {
            it.layoutCheckbox2.visibility = View.GONE
            it.layoutCheckbox3.visibility = View.GONE
        }
        mAgreementList.forEachIndexed { index, agreement ->
            when (index) {
                FIRST_INDEX -> {
                    bindings?.let { binding ->
                        agreement.copy?.let { setTextContent(binding.tvPrivacy, it) }
                    }
                }

                1 -> {
                    // The second and third rows are made visible only when the list has that many
                    // items.
                    bindings?.let { it.layoutCheckbox2.visibility = View.VISIBLE }
                    bindings?.let { binding ->
                        agreement.copy?.let { setTextContent(binding.tvPrivacy2, it) }
                    }
                }

                2 -> {
                    bindings?.let { it.layoutCheckbox3.visibility = View.VISIBLE }
                    bindings?.let { binding ->
                        agreement.copy?.let { setTextContent(binding.tvPrivacy3, it) }
                    }
                }
            }
        }

        //为每个勾选区域设置点击监听
        bindings?.let { it.layoutCheckbox1.setOnClickListener(AgreementClickListener(this, FIRST_INDEX)) }
        // Listeners go on all three rows whatever the list size, each carrying its row index.
        bindings?.let { it.layoutCheckbox2.setOnClickListener(AgreementClickListener(this, 1)) }
        bindings?.let { it.layoutCheckbox3.setOnClickListener(AgreementClickListener(this, 2)) }
        // Draws the icons from the agreed flags the new items arrived with.
        refreshCheckboxes()
    }

    /**
     * 刷新checkbox选中状态
     */
    fun refreshCheckboxes() {
        // Each icon follows its item's isAgreed, using the selected drawable when true and the
        // normal one otherwise; indices above 2 are ignored.
        mAgreementList.forEachIndexed { index, bean ->
            val checkboxRes = if (bean.isAgreed) R.drawable.ic_checkbox_selected
            else R.drawable.ic_checkbox_normal
            when (index) {
                FIRST_INDEX -> {
                    bindings?.cbPrivacy?.setImageResource(checkboxRes)
                }

                1 -> {
                    bindings?.cbPrivacy2?.setImageResource(checkboxRes)
                }

                2 -> {
                    bindings?.cbPrivacy3?.setImageResource(checkboxRes)
                }
            }
        }
    }

    /**
     * Stores the callback in clickListener, replacing any earlier one.
     */
    fun setOnCbClickListener(listener: ValueCallback<Any>) {
        this.clickListener = listener
    }
}
