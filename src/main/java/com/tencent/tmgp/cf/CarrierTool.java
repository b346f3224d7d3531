/*
 * Maps the SIM's operator code to a small carrier index for the engine, and returns 0 whenever the
 * SIM is not ready or its code is not in the lists.
 */
package com.tencent.tmgp.cf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Tells which mobile operator the SIM belongs to, as the index that the engine's carrier table
 * uses: 0 no SIM or an operator not in the table, 1 China Mobile, 2 China Unicom, 3 China Telecom.
 * The operator is read from the SIM's MCC+MNC (TelephonyManager.getSimOperator).
 */
public class CarrierTool
{
	private static final int CARRIER_UNKNOWN = 0;
	private static final int CARRIER_CHINA_MOBILE = 1;
	private static final int CARRIER_CHINA_UNICOM = 2;
	private static final int CARRIER_CHINA_TELECOM = 3;

	public static int GetCurrentCarrier(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a SIM in the ready state is read; an absent, locked or still loading SIM, or a
		// missing telephony service, gives 0.
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY)
		{
			return CARRIER_UNKNOWN;
		}
		
		String simOperator = tm.getSimOperator();
		// An empty code returns 0 here instead of going through the comparisons.
		if (TextUtils.isEmpty(simOperator))
		{
			return CARRIER_UNKNOWN;
		}
		
		// Codes must match exactly: "46000" gives 1, while "46010", which is in no list, gives 0.
		if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46004") || simOperator.equals("46007") || simOperator.equals("46008"))
		{
			return CARRIER_CHINA_MOBILE;
		}
		if (simOperator.equals("46001") || simOperator.equals("46006") || simOperator.equals("46009"))
		{
			return CARRIER_CHINA_UNICOM;
		}
		if (simOperator.equals("46003") || simOperator.equals("46005") || simOperator.equals("46011"))
		{
			return CARRIER_CHINA_TELECOM;
		}
		return CARRIER_UNKNOWN;
	}
}
