package solrolor;

public class SolroLor{

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
         
        form f = new form(); 
        f.setVisible(true);
        f.setLocationRelativeTo(null);
      
    }

   }
