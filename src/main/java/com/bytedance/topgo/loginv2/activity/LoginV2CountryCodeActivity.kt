/*
 * The country-code picker of the phone-number fields (sign-in, forgotten password, guest Wi-Fi):
 * the countries from the server grouped under their initial letter (CountryCodeResultHandler).
 * Choosing one answers RESULT_OK with its calling code as "country_code" (request code 1002 at
 * the callers). A failed load shows the error layout, whose button loads again.
 */
package com.bytedance.topgo.loginv2.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.CountryInfoItemBean
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.CountryCodeAdapter
import unnamed.CountryCodeResultHandler
import unnamed.DecodeResult
import unnamed.ValueCallback

/**
 * Holds the country list, its adapter and the error layout; each load hides the error layout
 * first, so the layout stays hidden unless showErrorLayout runs after the request.
 */
class LoginV2CountryCodeActivity : BaseActivity() {
    /**
     * The first part of stateLayout is the error container and the second is its retry button, as
     * built in onCreate.
     */
    class Binding(val recyclerView: RecyclerView, val stateLayout: DecodeResult)

    val TAG = "LoginV2CountryCodeActivity"
    lateinit var mBinding: Binding
    var countryList: List<CountryInfoItemBean> = emptyList()
    val countryAdapter = CountryCodeAdapter()
    private val viewModel: LoginV2ViewModel by viewModels()

    override fun initViewModel(): BaseViewModel {
        // A new CountryCodeResultHandler is made for every value the view model emits. The
        // observer is bound to this activity's lifecycle, so values stop arriving once it is
        // destroyed.
        viewModel.countryList.observe(this) { CountryCodeResultHandler(this).invoke(it) }
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_country_code)
        setToolbar(getString(R.string.country_code_title), false)
        mBinding = Binding(
            findViewById(R.id.rv_country_code),
            DecodeResult(findViewById<LinearLayout>(R.id.state_container), findViewById(R.id.btn_state_retry)),
        )
        // The adapter reports items as Any?; the cast throws ClassCastException if the adapter
        // ever passes something other than a CountryInfoItemBean.
        countryAdapter.itemListener = ValueCallback<Any?> { item -> onCountrySelected(item as CountryInfoItemBean) }
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.adapter = countryAdapter
        (mBinding.stateLayout.second as View).setOnClickListener { loadCountries() }
        // This runs on every creation, including after a configuration change, so the list is
        // requested again each time.
        loadCountries()
    }

    private fun loadCountries() {
        (mBinding.stateLayout.stateContainer as LinearLayout).visibility = View.GONE
        viewModel.getCountryList()
    }

    fun showErrorLayout() {
        (mBinding.stateLayout.stateContainer as LinearLayout).visibility = View.VISIBLE
    }

    fun onCountrySelected(item: CountryInfoItemBean) {
        // The caller reads "country_code" from the result; finishing right away returns to the
        // caller with that single value.
        setResult(RESULT_OK, Intent().putExtra("country_code", item.intlCallingCode))
        finish()
    }
}
