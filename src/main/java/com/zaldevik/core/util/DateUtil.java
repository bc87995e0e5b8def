/*
 * Formats and parses dates with SimpleDateFormat, both for the current clock and for
 * caller-supplied dates and patterns. The validators parse with s2d and then reformat with d2s.
 * They accept text only when that round trip reproduces it exactly, which rejects values that
 * lenient parsing would silently roll over.
 */
package com.zaldevik.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;


public class DateUtil
{
    public static final Locale es_ES_LOCALE = new Locale("es", "ES");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "dd-MM-yyyy");
    public static final SimpleDateFormat DATE_FORMAT_DDMMYYHHMISS = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss");

    /**
     * Returns the full weekday name of the current system time in locale l; four or more E letters
     * select the long form.
     */
    public static String getDay(Locale l) {
        GregorianCalendar calendario = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE", l);
        Date dia = new Date();

        calendario.setTime(dia);
        dia = calendario.getTime();
        sdf.applyPattern("EEEEE");
        String sFecha = sdf.format(dia);
        return sFecha;
    }

    /**
     * Returns the current hour of day as two digits, 00 to 23, in the default time zone.
     */
    public static String getHour(Locale l) {
        GregorianCalendar calendario = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat();
        Date dia = new Date();

        calendario.setTime(dia);

        dia = calendario.getTime();
        sdf.applyPattern("HH");
        String sFecha = sdf.format(dia);

        return sFecha;
    }

    /**
     * A null format falls back to a copy of DEFAULT_DATE_FORMAT, so the shared instance is not
     * used directly; a null date throws before any formatting.
     */
    public static String dateToString(SimpleDateFormat format, Date date)
            throws NullPointerException
    {
        if (date == null)
        {
            throw new NullPointerException("date NULO imposible generar String");
        }
        SimpleDateFormat f = null;
        if (format == null)
        {
            f = (SimpleDateFormat) DEFAULT_DATE_FORMAT.clone();
        }
        else
        {
            f = format;
        }
        return f.format(date);
    }

    /**
     * A null pattern parses with a copy of DEFAULT_DATE_FORMAT; an invalid pattern throws
     * IllegalArgumentException and unreadable text throws ParseException.
     */
    public static Date StringToDate(String format, String date)
            throws ParseException
    {
        SimpleDateFormat fmat = DEFAULT_DATE_FORMAT;
        if (format == null)
        {
            fmat = (SimpleDateFormat) DEFAULT_DATE_FORMAT.clone();
        }
        else
        {
            fmat = new SimpleDateFormat(format);
        }
        return fmat.parse(date);
    }

    public static String d2s(Date fuente, String formato)
    {
        String retorno = null;
        SimpleDateFormat formateadorFecha = new SimpleDateFormat(formato);
        retorno = formateadorFecha.format(fuente);
        return retorno;
    }

    public static Date s2d(String fuente, String formato) throws ParseException
    {
        Date retorno = null;
        SimpleDateFormat formateadorFecha = new SimpleDateFormat(formato);
        retorno = formateadorFecha.parse(fuente);
        return retorno;
    }

    /**
     * True only when fecha round-trips under formato and is strictly later than fechaLimite; equal
     * instants give false, and so does any exception, including null input or a bad pattern.
     */
    public static boolean validarFechaMayor(String fecha, String formato,
            String fechaLimite)
    {
        boolean resultado = false;

        try
        {
            Date date = s2d(fecha, formato);
            // Reformatting rejects text the lenient parser changed, e.g. day 32 rolling into the
            // next month, or "1" in a dd field coming back as "01".
            if (fecha.equals(d2s(date, formato))
                    && date.after(s2d(fechaLimite, formato)))
            {
                resultado = true;
            }
        }
        catch (ParseException e)
        {
            resultado = false;
        }
        catch (Exception e)
        {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Applies the same round-trip check as validarFechaMayor, without the limit comparison.
     */
    public static boolean validarFecha(String fecha, String formato)
    {
        boolean resultado = false;

        try
        {
            Date date = s2d(fecha, formato);
            if (fecha.equals(d2s(date, formato)))
            {
                resultado = true;
            }
        }
        catch (ParseException e)
        {
            resultado = false;
        }
        catch (Exception e)
        {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Returns epoch seconds as text, parsed in the default time zone; integer division truncates,
     * so 1999 ms gives "1".
     */
    static public String ObtenerFechaEnSegundos(String date)
            throws ParseException
    {
        SimpleDateFormat DATE_FORMAT_DDMMYYHHMISS = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        long milisegundos = DATE_FORMAT_DDMMYYHHMISS.parse(date).getTime();
        return Long.toString(milisegundos / 1000);
    }
}
