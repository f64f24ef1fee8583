/*
 * Static helpers for replacing substrings, reading a text file into a buffer, wrapping a path in a
 * File, and testing for or stripping a prefix and suffix pair. readFile and strExtractString
 * signal failure with a Q70UtilidadesExcepcion built by createUtilityException under
 * UTILIDADES_GENERAL with a Q70UtilidadesErrores message, while bolIsPreSub turns any exception
 * into false. The methods share no state.
 */
package es.solmevo.frmk.infraestructura.utilidades.general;

import es.solmevo.frmk.infraestructura.utilidades.constantes.Q70UtilidadesConstantes;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70GenerarUtilidadesExcepcion;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesErrores;
import es.solmevo.frmk.infraestructura.utilidades.excepciones.Q70UtilidadesExcepcion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Utilidades generales
 */
public class Q70UtilidadesGenerales {

    /**
     * Sustituye todas las apariciones de strSearch en strIn por strReplace
     */
    public static String replaceString(String strIn, String strSearch, String strReplace) {
        // Matches are searched in strIn, not in the buffer, so inserted text is never rescanned
        // and matches do not overlap. For example, "a$b$" with "$" and "XX" finds indexes 1 and 3;
        // the second match is replaced at 4 once the offset is 1, giving "aXXbXX".
        StringBuffer  sbuffer = new StringBuffer(strIn);
        int intEnd = 0;
        int intStart = 0;
        int intOffset = 0;
        while (true) {
            intStart = strIn.indexOf(strSearch, intEnd);
            if (intStart == -1) {
                return sbuffer.toString();
            }
            intEnd = intStart + strSearch.length();
            // intOffset: desplazamiento acumulado entre strIn y el buffer ya sustituido
            sbuffer.replace(intStart + intOffset, intStart + intOffset + strSearch.length(), strReplace);
            intOffset += strReplace.length() - strSearch.length();
        }
    }
    
    /**
     * Lee fichero
     *
     *@param fichero Path completo del fichero.
     */
    public static StringBuffer readFile(String fichero) throws Q70UtilidadesExcepcion {
        StringBuffer sbResult = new StringBuffer();
        BufferedReader bf = null;

        FileReader stream = null;
        try {
            stream = new FileReader(fichero);
            bf = new BufferedReader(stream);
            String linea = null;
            // readLine drops line terminators and none are added back, so lines "a" and "b" yield
            // "ab". FileReader decodes with the platform default charset.
            while ((linea = bf.readLine()) != null) {
                sbResult.append(linea);
            }
            return sbResult;
        } catch (FileNotFoundException e) {
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(Q70UtilidadesConstantes.UTILIDADES_GENERAL, "Q70UtilidadesGenerales",
                    "readFile()", Q70UtilidadesErrores.UTILIDADES_GENERALES_FICHERO_EXISTE, e);
        } catch (IOException e) {
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(Q70UtilidadesConstantes.UTILIDADES_GENERAL, "Q70UtilidadesGenerales",
                    "readFile()", Q70UtilidadesErrores.UTILIDADES_GENERALES_LECTURA_FICHERO, e);
        } finally {
            // This block runs even after the return above. Closing bf also closes the FileReader,
            // and bf stays null when opening the file failed.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    // se ignora el error al cerrar
                }
            }
        }
    }

    /**
     * Only builds the File object; it neither checks that the path exists nor opens it.
     */
    public static File loadFile(String strFile) {
        File fic = null;
        fic = new File(strFile);
        return fic;

    }
    

    /**
     * Extrae la cadena contenida entre prefijo y sufijo
     */
    public static String strExtractString(String strIn, String strPrefix, String strSubfix) throws Q70UtilidadesExcepcion{
        //Prefijo y sufijo hay que quitarlos
        String strResult = "";
        
        if (strIn == null || strPrefix == null || strSubfix == null){
            throw Q70GenerarUtilidadesExcepcion.createUtilityException(Q70UtilidadesConstantes.UTILIDADES_GENERAL, "Q70UtilidadesGenerales",
                    "extractString()", Q70UtilidadesErrores.UTILIDADES_GENERALES_ARGUMENTOS);
        }
        
        // Prefix and suffix are cut by length only, without checking that strIn starts or ends
        // with them: "$$$abc$$$" gives substring(3, 6) = "abc", and so does "XYZabcXYZ".
        int iPrefix = strPrefix.length();
        if (iPrefix < 0) iPrefix=0;
        int iSubfix = strIn.length()-strSubfix.length();
        if (iSubfix < 0) iSubfix=strIn.length();
        
        strResult = strIn.substring(iPrefix, iSubfix);
        
        return strResult;
    }

    
    public static boolean bolIsPreSub(String strIn, String strPrefix, String strSubfix){
        boolean bolResult = false;
        try{
            // The prefix may occur anywhere, but the first strPrefix.length() characters are
            // removed, and the suffix is then searched in what remains. "$$$x$$$" leaves "x$$$"
            // and gives true; "abc" gives false.
            int iPrefix = strIn.indexOf(strPrefix);
            if (iPrefix >= 0){
                strIn = strIn.substring(strPrefix.length(), strIn.length());
            }
            int iSubfix = strIn.indexOf(strSubfix);//len ya se ha quitado (si existe);
            if (iPrefix >= 0 && iSubfix >= 0){
                bolResult = true;
            }
        }catch (Exception e){
            // A null argument makes indexOf throw NullPointerException, which is caught here and
            // reported as false.
            bolResult = false;
        }

        return bolResult;
    }

}
