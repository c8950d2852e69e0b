/*
 * Fetches the whole remote contact list in one blocking call. It builds a Retrofit client whose
 * Gson unwraps the paged reply, posts a JSON page request with the token-based authorization
 * header, and either returns the list or throws.
 */
package fragments.tabs.contacts

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer

import contracts.requests.MyArea

import entities.data.common.Contact

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SyncContacts1Lambda1(val accessToken: String) : () -> List<Contact> {
	override fun invoke(): List<Contact> {
		// The adapter is keyed on the raw List class and reads only the reply's pageData field, so
		// a reply whose pageData holds two contacts yields those two. The nested parse uses a
		// default Gson, which keeps it from re-entering this adapter.
		val gson = GsonBuilder()
			.registerTypeAdapter(List::class.java, JsonDeserializer<List<Contact>> { json, typeOfT, _ ->
				val bodyPart = json?.asJsonObject?.get("pageData")
				return@JsonDeserializer Gson().fromJson<List<Contact>>(bodyPart, typeOfT)
			})
			.create()
		// Page 1 with a page size of 1,000,000 means a single page covers any list up to a million
		// contacts.
		val root = mapOf(
			"pageNumber" to 1,
			"pageSize" to 1_000_000
		)
		val jsonString = Gson().toJson(root)
		val body = RequestBody.create(MediaType.parse("application/json"), jsonString)
		val myArea = Retrofit.Builder()
			.baseUrl("https://contacts-api.example/")
			.addConverterFactory(GsonConverterFactory.create(gson))
			.build()
			.create(MyArea::class.java)
		val authorization = "appnettoken $accessToken"
		// execute is synchronous and blocks the calling thread until the reply arrives.
		val response = myArea.getContacts2(authorization, body).execute()
		// A non-null error body becomes an exception carrying its text, and a missing success body
		// becomes an exception with no message, so the caller either gets a list or a throw.
		if (response.errorBody() != null) throw Exception(response.errorBody()!!.string())
		val remoteList = response.body()
		if (remoteList != null) return remoteList
		else throw Exception()
	}
}
