/*
 * Checks BusinessTypes lookups. The first test shows that unknown input falls back per lookup. The
 * second shows that members resolve to the group constants returned by getCategory and categoryOf.
 */
package app.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BusinessTypesTest {

    @Test
    public void unknownValuesFallBackPerLookup() {
        // fromValue and fromType fall back to DEFAULT, while parse falls back to TYPE_DEFAULT, so
        // the lookups differ in what they return on a miss.
        assertEquals(BusinessTypes.DEFAULT, BusinessTypes.fromValue("no_such_business"));
        assertEquals(BusinessTypes.DEFAULT, BusinessTypes.fromType(null));
        assertEquals(BusinessTypes.TYPE_DEFAULT, BusinessTypes.parse("no_such_business"));
        assertEquals(BusinessTypes.HD_UPSCALE, BusinessTypes.fromKey(BusinessTypes.HD_UPSCALE.getValue()));
    }

    @Test
    public void groupsNameTheirMembers() {
        // The same member, SEEDANCE_MULTI_REF, lands in MULTI_REFERENCE under getCategory and in
        // PROMPT_REF_CATEGORY under categoryOf, so the two groupings are separate.
        assertEquals(BusinessTypes.MULTI_REFERENCE, BusinessTypes.getCategory(BusinessTypes.SEEDANCE_MULTI_REF.getName()));
        assertEquals(BusinessTypes.PROMPT_REF_CATEGORY, BusinessTypes.categoryOf(BusinessTypes.SEEDANCE_MULTI_REF.getName()));
        assertEquals(BusinessTypes.CATEGORY_DIRECT, BusinessTypes.getCategory(BusinessTypes.CONVERT_COMPRESS.getName()));
        assertEquals(BusinessTypes.TEXT_TO_VIDEO, BusinessTypes.getCategory(BusinessTypes.TEXT_TO_VIDEO.getName()));
    }
}
