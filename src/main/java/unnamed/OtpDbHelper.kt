/*
 * The SQLite store of OTP accounts ("otp.db", table otp): the default account handed over at
 * sign-in (type 1) and the accounts the user added by scanning (type 2). Rows are listed by
 * otp_order, then by id, which is the order of the home OTP card. All SQL that takes values
 * passes them as parameters.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.bean.protobuf.OTPMigrationBean

class OtpDbHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /** One stored account, as the generator reads it. */
    class Account(
        @JvmField val id: Int,
        @JvmField val issuer: String?,
        @JvmField val name: String?,
        @JvmField val secret: String,
        @JvmField val algorithm: String?,
        @JvmField val type: Int,
        @JvmField val order: Int,
        @JvmField val digits: String?,
        @JvmField val period: String?
    )

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, issuer TEXT, name TEXT, " +
                "secret TEXT NOT NULL, algorithm TEXT, type INTEGER, otp_order INTEGER, digits TEXT, period TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Every row, in card order; the caller closes the cursor. */
    fun queryAll(): Cursor = readableDatabase.query(TABLE, null, null, null, null, null, ORDER)

    fun insertOtp(
        issuer: String?,
        name: String?,
        secret: String,
        algorithm: String?,
        type: Int,
        order: Int,
        digits: String?,
        period: String?
    ): Long {
        val values = ContentValues()
        values.put("issuer", issuer)
        values.put("name", name)
        values.put("secret", secret)
        values.put("algorithm", algorithm)
        values.put("type", type)
        values.put("otp_order", order)
        values.put("digits", digits)
        values.put("period", period)
        // The default account from sign-in is one row: each start saves it again (saveOtp2Db), replacing it.
        if (type == TYPE_DEFAULT) writableDatabase.delete(TABLE, "type = ?", arrayOf(TYPE_DEFAULT.toString()))
        return writableDatabase.insert(TABLE, null, values)
    }

    fun deleteAll() {
        writableDatabase.delete(TABLE, null, null)
    }

    fun deleteOtp(id: Int): Boolean = writableDatabase.delete(TABLE, "_id = ?", arrayOf(id.toString())) > 0

    fun getAccounts(): List<Account> {
        val cursor = queryAll()
        try {
            val list = ArrayList<Account>()
            while (cursor.moveToNext()) {
                list.add(read(cursor))
            }
            return list
        } finally {
            closeQuietly(cursor)
        }
    }

    fun getAccount(id: Int): Account? {
        if (id == 0) return null
        val cursor = readableDatabase.query(TABLE, null, "_id = ?", arrayOf(id.toString()), null, null, null)
        try {
            return if (cursor.moveToFirst()) read(cursor) else null
        } finally {
            closeQuietly(cursor)
        }
    }

    /** Id of the default account, or 0 when none is stored. */
    fun currentAccountId(): Int = firstOfType(TYPE_DEFAULT)?.id ?: 0

    /** The default account's secret, or null when none is stored. */
    fun getLocalOtp(): String? = firstOfType(TYPE_DEFAULT)?.secret

    /** Number of accounts the user added. */
    fun getOtpCount(): Int {
        val cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE WHERE type = ?", arrayOf(TYPE_CUSTOM.toString()))
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            closeQuietly(cursor)
        }
    }

    /** The accounts as the home OTP card shows them, codes hidden. */
    val otpList: List<OTPBean>
        get() = getAccounts().map { toBean(it) }

    /**
     * Stores a scanned otpauth://totp URI as an added account, the way the default OTP is stored:
     * account and issuer from the label, secret, algorithm, digits and period from the query. The
     * app's own otpauth parser (OtpUrlParser) judges the URI. Gives the stored account (its url
     * rebuilt from the row), or null, storing nothing, for a URI it rejects, one without an
     * account, or a counter-based (HOTP) one.
     */
    fun saveOtpUrl(url: String?, order: Int): OTPBean? {
        if (url == null || OtpUriParser.parseAccount(url).isNullOrEmpty()) return null
        val params = try {
            OtpUrlParser.parseOtpUrl(url)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (params.type != OTPMigrationBean.Payload.OtpType.OTP_TYPE_TOTP || params.secret.isEmpty) return null
        val uri = Uri.parse(url)
        val id = insertOtp(
            params.issuer.trim().ifEmpty { null }, params.name, uri.getQueryParameter("secret")!!,
            uri.getQueryParameter("algorithm"), TYPE_CUSTOM, order, uri.getQueryParameter("digits"),
            uri.getQueryParameter("period")
        )
        return getAccount(id.toInt())?.let { toBean(it) }
    }

    private fun firstOfType(type: Int): Account? {
        val cursor = readableDatabase.query(TABLE, null, "type = ?", arrayOf(type.toString()), null, null, ORDER, "1")
        try {
            return if (cursor.moveToFirst()) read(cursor) else null
        } finally {
            closeQuietly(cursor)
        }
    }

    private fun read(cursor: Cursor) = Account(
        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("issuer")),
        cursor.getString(cursor.getColumnIndexOrThrow("name")),
        cursor.getString(cursor.getColumnIndexOrThrow("secret")),
        cursor.getString(cursor.getColumnIndexOrThrow("algorithm")),
        cursor.getInt(cursor.getColumnIndexOrThrow("type")),
        cursor.getInt(cursor.getColumnIndexOrThrow("otp_order")),
        cursor.getString(cursor.getColumnIndexOrThrow("digits")),
        cursor.getString(cursor.getColumnIndexOrThrow("period"))
    )

    companion object {
        const val DB_NAME = "otp.db"
        const val DB_VERSION = 1
        const val TABLE = "otp"
        const val TYPE_DEFAULT = 1
        const val TYPE_CUSTOM = 2
        private const val ORDER = "otp_order, _id"

        @Volatile
        private var instance: OtpDbHelper? = null

        @JvmStatic
        fun getInstance(): OtpDbHelper =
            instance ?: synchronized(this) {
                instance ?: OtpDbHelper(TopGoApplication.appContext).also { instance = it }
            }

        @JvmStatic
        fun isEmpty(cursor: Cursor?): Boolean = cursor == null || cursor.count == 0

        @JvmStatic
        fun closeQuietly(cursor: Cursor?) {
            try {
                cursor?.close()
            } catch (e: Exception) {
            }
        }

        /** The account as an OTPBean: its otpauth URI rebuilt from the row, code hidden. */
        @JvmStatic
        fun toBean(account: Account): OTPBean {
            val bean = OTPBean()
            bean.id = account.id
            bean.type = account.type
            bean.issuer = account.issuer
            bean.email = account.name
            val label = if (account.issuer.isNullOrEmpty()) account.name.orEmpty() else account.issuer + ":" + account.name.orEmpty()
            val builder = Uri.Builder().scheme("otpauth").authority("totp").path("/" + label)
                .appendQueryParameter("secret", account.secret)
            if (!account.issuer.isNullOrEmpty()) builder.appendQueryParameter("issuer", account.issuer)
            if (!account.algorithm.isNullOrEmpty()) builder.appendQueryParameter("algorithm", account.algorithm)
            if (!account.digits.isNullOrEmpty()) builder.appendQueryParameter("digits", account.digits)
            if (!account.period.isNullOrEmpty()) builder.appendQueryParameter("period", account.period)
            bean.url = builder.build().toString()
            return bean
        }
    }
}
