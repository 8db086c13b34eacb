import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.mgd.idcode.IDCodeTranslator;
import oracle.sql.ARRAY;
import oracle.sql.CLOB;

/**
 * Does the database's part: reads the schema, the scheme files and any lookup tables into CLOBs
 * and ARRAYs, loads them as one category and prints the translation of an identifier.
 *
 * Arguments: identifier parameterList outputFormat schema.xsd scheme.xml... [tableURL=table.xml...]
 */
public class TranslateExample {
  public static void main(String[] args) throws Exception {
    // Fewer than five arguments cannot name an identifier, parameters, output format, schema and
    // one scheme, so the program exits with status 2.
    if (args.length < 5) {
      System.err.println("usage: TranslateExample identifier parameterList outputFormat " +
                         "schema.xsd scheme.xml... [tableURL=table.xml...]");
      System.exit(2);
    }
    List<CLOB> schemes = new ArrayList<>();
    List<String> tableUrls = new ArrayList<>();
    List<CLOB> tables = new ArrayList<>();
    // From the fifth argument on, one with '=' is url=file, split at its last '='; any other is a
    // scheme file.
    for (int i = 4; i < args.length; i++) {
      int eq = args[i].lastIndexOf('=');
      if (eq < 0) {
        schemes.add(read(args[i]));
      } else {
        tableUrls.add(args[i].substring(0, eq));
        tables.add(read(args[i].substring(eq + 1)));
      }
    }
    // One "Y" per table URL, so this array lines up with tableUrls and tables by index.
    String[] useLocals = new String[tableUrls.size()];
    Arrays.fill(useLocals, "Y");
    IDCodeTranslator.refreshCategory("EXAMPLE", read(args[3]),
                                     new ARRAY(schemes.toArray(new CLOB[0])),
                                     new ARRAY(tableUrls.toArray(new String[0])),
                                     new ARRAY(tables.toArray(new CLOB[0])),
                                     new ARRAY(useLocals));
    System.out.println(IDCodeTranslator.translate("EXAMPLE", args[0], args[1], args[2]));
  }

  private static CLOB read(String fileName) throws Exception {
    return new CLOB(Files.readString(Paths.get(fileName)));
  }
}
