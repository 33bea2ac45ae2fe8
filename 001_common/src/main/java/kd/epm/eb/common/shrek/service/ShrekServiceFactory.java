/*
 * Keeps one shared instance of each cube service implementation, typed by its interface. Callers
 * such as the cube, dimension and member helpers use them as constants like SHREK_DIMENSION and
 * SHREK_MEMBER instead of constructing implementations. The private constructor stops the class
 * itself from being instantiated.
 */
package kd.epm.eb.common.shrek.service;

import kd.epm.eb.common.shrek.service.impl.DynamicCalc;
import kd.epm.eb.common.shrek.service.impl.ShrekDimension;
import kd.epm.eb.common.shrek.service.impl.ShrekMember;
import kd.epm.eb.common.shrek.service.impl.ShrekMetadata;
import kd.epm.eb.common.shrek.service.impl.StoredCalc;
import kd.epm.eb.common.shrek.service.interfaces.IDynamicCalc;
import kd.epm.eb.common.shrek.service.interfaces.IShrekDimension;
import kd.epm.eb.common.shrek.service.interfaces.IShrekMember;
import kd.epm.eb.common.shrek.service.interfaces.IShrekMetadata;
import kd.epm.eb.common.shrek.service.interfaces.IStoredCalc;

/**
 * The cube (shrek) services, one stateless instance each.
 */
public class ShrekServiceFactory {

    /**
     * Each constant is created once when the class loads, and every thread shares the same
     * instance.
     */
    public static final IShrekMetadata SHREK_METADATA = new ShrekMetadata();

    public static final IShrekDimension SHREK_DIMENSION = new ShrekDimension();

    public static final IShrekMember SHREK_MEMBER = new ShrekMember();

    public static final IDynamicCalc DYNAMIC_CALC = new DynamicCalc();

    public static final IStoredCalc STOREDCALC = new StoredCalc();

    private ShrekServiceFactory() {
    }
}
