/*
 * Captures the generic type List<Country> so that Gson can deserialize into it.
 */
package zenrolor.activities

import com.google.gson.reflect.TypeToken
import zenrolor.models.Country

internal class CountryListType : TypeToken<List<Country>>()
