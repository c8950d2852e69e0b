/*
 * Captures the generic type List<Country> so Gson can deserialize a JSON array into Country
 * objects.
 */
package activities

import com.google.gson.reflect.TypeToken

import zenrolor.models.Country

class CountryListType : TypeToken<List<Country>>()
